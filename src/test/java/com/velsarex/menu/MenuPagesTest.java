/*
 * Pages are fetched with GET through the shared restTemplate and checked by substring, so each
 * assertion depends on the exact quoting and spacing of the rendered HTML. Several tests first
 * post to an action endpoint and then open a page, because the page shows state that the earlier
 * post left on the server.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

/**
 * Each page under /automaticflows answers and holds the values that Menu gives it.
 */
public class MenuPagesTest extends AutomaticflowsTestBase {

	/**
	 * Fails on any status other than 200, naming the page in the message, and returns the body for
	 * the substring checks.
	 */
	private String page(String name) {
		ResponseEntity<String> answer = restTemplate.getForEntity("/automaticflows/" + name, String.class);
		assertEquals(200, answer.getStatusCodeValue(), name);
		return answer.getBody();
	}

	@Test
	public void homeLinksToEveryPage() {
		String page = page("home");
		// Each name must appear as an exact href="/automaticflows/<name>" attribute on the home
		// page.
		for (String name : new String[] {"environmentsetup", "runtestfromui", "runtestfromuitext", "runtests", "validatetests", "performancetests",
				"searchsteps", "createstepmanual", "createstepfromcode", "createtestfromyaml", "testexample", "test"}) {
			assertTrue(page.contains("href=\"/automaticflows/" + name + "\""), name);
		}
	}

	@Test
	public void environmentSetupShowsTheSettingsAndTheEnvironments() {
		String page = page("environmentsetup");
		// The host field shows localhost with the port the base class gives the server, and the
		// report field shows reportDir.
		assertTrue(page.contains("value=\"localhost:" + port + "\""));
		assertTrue(page.contains("value=\"" + reportDir + "\""));
		// Environments and headers are embedded as JSON text, so these checks match their
		// serialized form exactly.
		assertTrue(page.contains("\"name\":\"demo\""));
		assertTrue(page.contains("[{\"serverheader\":\"Server\",\"nameheader\":\"Name\"}]"));
		// An error answer stays on the page: only a successful update reloads it.
		assertTrue(page.contains("if (answer.status === 'Success') { reload(); }"));
	}

	@Test
	public void createStepManualHoldsTheValuesSavedBefore() throws Exception {
		// Saving through createstepmanual makes the page refill its fields: type "2" renders as
		// the selected POST option and emptyResList true as a checked box.
		post("/automaticflows/createstepmanual", json("createAction", "save", "stepName", "saved step", "type", "2", "url", "%SERVER%/saved", "emptyResList", true));
		String page = page("createstepmanual");
		assertTrue(page.contains("name=\"stepName\" value=\"saved step\""));
		assertTrue(page.contains("<option value=\"2\" selected=\"selected\">POST</option>"));
		assertTrue(page.contains("name=\"url\" value=\"%SERVER%/saved\""));
		assertTrue(page.contains("name=\"emptyResList\" checked=\"checked\""));
	}

	@Test
	public void theOtherPagesOpen() {
		assertTrue(page("testexample").contains("&lt;retryInFailure&gt;"));
		assertTrue(page("createstepfromcode").contains("name=\"request\""));
		assertTrue(page("createtestfromyaml").contains("name=\"yamlContent\""));
		assertTrue(page("test").contains("href=\"/automaticflows/home\""));
	}

	@Test
	public void runTestsAndValidateTestsOfferTheTestDirectory() {
		assertTrue(page("runtests").contains("name=\"directoryOrFile\" value=\"./examples\""));
		assertTrue(page("validatetests").contains("name=\"directoryOrFile\" value=\"./examples\""));
	}

	@Test
	public void performanceTestsShowsTheLastRunAndSuggestsTheFiles() {
		// The last performance path is set directly on utils. The quoted "products.xml" shows that
		// the page suggests files from the examples folder.
		utils.setCurrentPerformanceTestDirectory("./examples/token.xml");
		String page = page("performancetests");
		assertTrue(page.contains("Last run: <span>./examples/token.xml</span>"));
		assertTrue(page.contains("\"products.xml\""));
	}

	@Test
	public void searchStepsHoldsItsFields() {
		String page = page("searchsteps");
		assertTrue(page.contains("name=\"steptype\"") && page.contains("name=\"queryvalue\""));
	}

	@Test
	public void runTestFromUIHoldsTheReportOfTheLastRun() throws Exception {
		// Running products first leaves a report for the page to show, with the test name and a
		// suggestion list of step names in file order.
		post("/automaticflows/runtestonline", json("testFile", "products"));
		String page = page("runtestfromui");
		assertTrue(page.contains("<button type=\"button\" class=\"collapsible\"><ovalsuccess>Success</ovalsuccess>"));
		assertTrue(page.contains("Order an iPhone"));
		assertTrue(page.contains("\"products.xml\""));
		assertTrue(page.contains("suggest(\"steps\", [\"get token\",\"available products\""));
	}

	@Test
	public void runTestFromUITextHoldsThePastedTest() throws Exception {
		// The pasted XML holds quotes, a backslash and a newline. The page writes it into a
		// JavaScript string, so these come out as \", \\ and \n.
		post("/automaticflows/runtestonlinetext", json("test", "<test name=\"pasted\" feature=\"a\\b\">\n<step name=\"w\" type=\"delay\"><timeInSeconds>0</timeInSeconds></step>\n</test>"));
		String page = page("runtestfromuitext");
		assertTrue(page.contains("value = \"<test name=\\\"pasted\\\" feature=\\\"a\\\\b\\\">\\n<step name=\\\"w\\\""), page);
		assertTrue(page.contains("Time in Seconds:</b> 0"));
	}
}

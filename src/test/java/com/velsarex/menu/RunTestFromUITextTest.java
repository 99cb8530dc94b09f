/*
 * Covers running a test that is pasted as XML text rather than read from a file. The text, its
 * parsed object and the step results are kept on utils. A later post with stepName picks one step
 * from the pasted test, and steps that share a name are told apart by a #n suffix.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RunTestFromUITextTest extends AutomaticflowsTestBase {

	/**
	 * Both steps are named "wait" and differ only in their delay, 0 or 1 seconds, so the results
	 * show which one ran.
	 */
	private static final String TWO_WAITS = "<test name=\"waits\">"
			+ "<step name=\"wait\" type=\"delay\"><timeInSeconds>0</timeInSeconds></step>"
			+ "<step name=\"wait\" type=\"delay\"><timeInSeconds>1</timeInSeconds></step>"
			+ "</test>";

	@Test
	public void runsPastedXmlThenTheSecondStepOfAName() throws Exception {
		String token = Files.readString(Path.of("examples/token.xml"));
		// globalParams "client=me" is split at "=" into the test object's global params, and the
		// pasted text is stored unchanged.
		assertEquals("Success", post("/automaticflows/runtestonlinetext", json("test", token, "globalParams", "client=me")).get("status"));
		assertTrue(utils.getRunSingleTestByTextTestObject().isSuccessToRun());
		assertEquals("me", utils.getRunSingleTestByTextTestObject().getGlobalParams().get("client"));
		assertEquals(token, utils.getRunSingleTestByTextTest());

		// The whole test runs once before a step is picked. "wait#2" selects the second step named
		// wait, so only the 1 second delay appears; "wait#3" has no match.
		post("/automaticflows/runtestonlinetext", json("test", TWO_WAITS));
		assertEquals("Success", post("/automaticflows/runtestonlinetext", json("test", TWO_WAITS, "stepName", "wait#2")).get("status"));
		String single = utils.getRunSingleTestByTextSingleStepResults().toString();
		assertTrue(single.contains("Time in Seconds:</b> 1"));
		assertFalse(single.contains("Time in Seconds:</b> 0"));

		assertEquals("Step Name to execute does not exist in TEST XML.",
				post("/automaticflows/runtestonlinetext", json("test", TWO_WAITS, "stepName", "wait#3")).get("description"));
	}

	@Test
	public void readsAFileReferenceOfPastedXmlFromTheTestDirectory(@TempDir Path tests) throws Exception {
		Files.writeString(tests.resolve("body.json"), "{\"a\":\"1\"}");
		utils.setTestDirectory(tests.toString());
		// The request file:body.json is read relative to the test directory set on utils, so the
		// step's request becomes that file's contents.
		String test = "<test name=\"order\"><step name=\"order\"><type>post</type><protocol>http</protocol><url>%SERVER%/order/v1/products</url>"
				+ "<headers>Content-Type=application/json</headers><request>file:body.json</request><responseStatus>200</responseStatus>"
				+ "<continueInFailure>false</continueInFailure><responseObjectType>jsonobject</responseObjectType></step></test>";

		assertEquals("Success", post("/automaticflows/runtestonlinetext", json("test", test)).get("status"));
		assertEquals("{\"a\":\"1\"}", utils.getRunSingleTestByTextTestObject().getStepList().get(0).getRequest());
		assertTrue(utils.getRunSingleTestByTextTestObject().isSuccessToRun());
	}

	@Test
	public void refusesXmlThatDoesNotParse() throws Exception {
		// The answer carries the short description, while utils keeps a longer one that begins
		// with it and adds the parser's reason. A globalParams value without "=" is refused.
		assertEquals("Could not parse Test XML.", post("/automaticflows/runtestonlinetext", json("test", "<test>")).get("description"));
		assertTrue(utils.getRunSingleTestByTextDescription().startsWith("Could not parse Test XML. Test xml is not well formatted."));
		assertEquals("Global Param is not in the right format.",
				post("/automaticflows/runtestonlinetext", json("test", TWO_WAITS, "globalParams", "novalue")).get("description"));
	}
}

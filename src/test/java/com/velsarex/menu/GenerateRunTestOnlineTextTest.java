/*
 * Covers the endpoint that builds one combined test XML from the files in the current test
 * directory, and the endpoint that runs pasted XML. Each test points the shared utils at a
 * temporary directory before posting, because generation reads whichever directory is set at that
 * moment. The generated text is read both from the JSON answer and from utils, and the two must
 * match. Running it leaves the parsed test object on utils for inspection.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class GenerateRunTestOnlineTextTest extends AutomaticflowsTestBase {

	@Test
	public void joinsTwoTestFilesByADelayStep(@TempDir Path tests) throws Exception {
		Files.copy(Path.of("examples/token.xml"), tests.resolve("first.xml"));
		Files.writeString(tests.resolve("second.xml"), "<test name=\"second\"><step name=\"wait\" type=\"delay\"><timeInSeconds>0</timeInSeconds></step></test>");
		utils.setTestDirectory(tests.toString());

		JSONObject answer = post("/automaticflows/generateruntestonlinetext", json("delayInSec", "1"));
		String test = (String) answer.get("test");
		// The delay step must sit between the two testset references. Its index is compared with
		// the first and the last index of type="testset", so a delay at either end fails the
		// check.
		int delay = test.indexOf("<step name=\"delay 1 seconds\" type=\"delay\">\n    <timeInSeconds>1</timeInSeconds>");
		assertTrue(delay > test.indexOf("type=\"testset\"") && delay < test.lastIndexOf("type=\"testset\""), test);
		assertTrue(test.contains("<step file=\"first.xml\" type=\"testset\">") && test.contains("<step file=\"second.xml\" type=\"testset\">"), test);
		assertEquals(test, utils.getRunSingleTestByTextTest());

		// Running the generated XML gives three steps: two testsets with the delay between them.
		post("/automaticflows/runtestonlinetext", json("test", test));
		assertTrue(utils.getRunSingleTestByTextTestObject().isSuccessToRun());
		assertEquals(3, utils.getRunSingleTestByTextTestObject().getStepList().size());
	}

	@Test
	public void pairsATestWithOneThatNeedsAValueFromItsResponse(@TempDir Path tests) throws Exception {
		Files.copy(Path.of("examples/token.xml"), tests.resolve("first.xml"));
		Files.writeString(tests.resolve("second.xml"), "<test name=\"second\"><step name=\"products\"><type>get</type><protocol>http</protocol>"
				+ "<url>%SERVER%/products/v1/availableProducts/iPhone</url><headers>Content-Type=application/json;Authorization=Bearer %token%</headers>"
				+ "<responseStatus>200</responseStatus><continueInFailure>false</continueInFailure><responseObjectType>jsonarray</responseObjectType></step></test>");
		utils.setTestDirectory(tests.toString());

		// second.xml refers to %token%, and the combined test's name lists first.xml before
		// second.xml, joined by " | ".
		String test = (String) post("/automaticflows/generateruntestonlinetext", json("considerTestParameters", true)).get("test");
		assertTrue(test.startsWith("<test name=\"first.xml | second.xml\">"), test);
	}

	@Test
	public void usesOnlyTheFilesOfTheTestDirectoryNow(@TempDir Path first, @TempDir Path second) throws Exception {
		Files.copy(Path.of("examples/token.xml"), first.resolve("token.xml"));
		utils.setTestDirectory(first.toString());
		assertEquals("Success", post("/automaticflows/generateruntestonlinetext", json("considerTestParameters", true)).get("status"));

		// Only the directory set now counts. The second folder holds nothing but an unparsable
		// file, so no independent test is left and generation fails with a description. Without
		// options the answer is Error and carries no test.
		Files.writeString(second.resolve("broken.xml"), "<test>");
		utils.setTestDirectory(second.toString());
		assertEquals("Independent tests list is empty, cannot generate automatic tests.",
				post("/automaticflows/generateruntestonlinetext", json("considerTestParameters", true)).get("description"));
		JSONObject answer = post("/automaticflows/generateruntestonlinetext", json());
		assertEquals("Error", answer.get("status"));
		assertEquals(null, answer.get("test"));
	}

	@Test
	public void refusesADelayThatIsNotANumber() throws Exception {
		// A delay that does not parse as a number is refused by description.
		assertEquals("Delay in seconds must be number.", post("/automaticflows/generateruntestonlinetext", json("delayInSec", "soon")).get("description"));
	}
}

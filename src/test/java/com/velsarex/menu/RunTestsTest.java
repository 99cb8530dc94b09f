/*
 * Runs directories or single files through the runtests endpoint and reads the HTML report it
 * writes under reportDir. The report checks match the rendered counters exactly, including their
 * markup and &nbsp; padding.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import java.nio.file.Files;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

public class RunTestsTest extends AutomaticflowsTestBase {

	@Test
	public void runsTheExamplesAndWritesTheReport() throws Exception {
		// In this setup the examples folder yields three passing tests. Success, failure and
		// not-run counts are all read from the report.
		JSONObject answer = post("/automaticflows/runtests", json("directoryOrFile", "./examples"));

		assertEquals("Success", answer.get("status"), answer.toString());
		String report = report("report.html");
		assertTrue(report.contains("showSuccessTests()\"><b>3</b>"), "three tests pass");
		assertTrue(report.contains("showFailTests()\"><b>0</b>"), "no test fails");
		assertTrue(report.contains("Total Not Run Steps:</td><td><graytag><b>&nbsp;0&nbsp;"), "every step runs");
	}

	@Test
	public void reportsAFailingValidationWithItsMessage() throws Exception {
		// A run with a failing validation still answers Success. The failure shows only in the
		// report, with its quotes escaped as &#39;.
		JSONObject answer = post("/automaticflows/runtests", json("directoryOrFile", "src/test/resources/tests/failing-validation.xml"));

		assertEquals("Success", answer.get("status"));
		String report = report("report.html");
		assertTrue(report.contains("showFailTests()\"><b>1</b>"));
		assertTrue(report.contains("Validation failed: name &#39;expires_in&#39;, operator &#39;=&#39;, value &#39;1999&#39;."));
	}

	@Test
	public void failsWhenTheReportCannotBeWritten() throws Exception {
		// A directory created at the report's path stops the report file from being written, so
		// the run answers Error and names the full path.
		Files.createDirectory(reportDir.resolve("report.html"));
		JSONObject answer = post("/automaticflows/runtests", json("directoryOrFile", "examples/token.xml"));

		assertEquals("Error", answer.get("status"));
		assertEquals("Failed to write the report " + reportDir + "/report.html.", answer.get("description"));
	}

	@Test
	public void refusesAPathThatIsNotATestFile() throws Exception {
		// A path that does not exist and an existing file that does not end in .xml get different
		// messages.
		assertEquals("Directory or file does not exist.", post("/automaticflows/runtests", json("directoryOrFile", "nowhere")).get("description"));
		assertEquals("File name must end with .xml.", post("/automaticflows/runtests", json("directoryOrFile", "examples/order.json")).get("description"));
	}
}

/*
 * Validating a folder answers Error with the path of the file that fails to parse and the reason,
 * joined by the platform line separator; the valid token.xml beside it does not hide the failure.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velsarex.AutomaticflowsTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ValidateTestsTest extends AutomaticflowsTestBase {

	@Test
	public void namesTheFileThatFailsToParseAndWhy(@TempDir Path tests) throws Exception {
		Files.copy(Path.of("examples/token.xml"), tests.resolve("token.xml"));
		Path broken = tests.resolve("broken.xml");
		// timeInSeconds "soon" is not a number, so parsing the wait step fails.
		Files.writeString(broken, "<test name=\"broken\"><step name=\"wait\" type=\"delay\"><timeInSeconds>soon</timeInSeconds></step></test>");

		JSONObject answer = post("/automaticflows/validatetests", json("directoryOrFile", tests.toString()));
		assertEquals("Error", answer.get("status"));
		assertEquals("File: " + broken + "." + System.lineSeparator() + "Error: Value of timeInSeconds is not a number for step name: wait.",
				answer.get("description"));

		assertEquals("The tests are valid.", post("/automaticflows/validatetests", json("directoryOrFile", "examples")).get("description"));
	}
}

/*
 * Drives the start-up runner directly, with the run mode, exit flag, test folder and thread count
 * set on the shared utils bean, then checks its result, its message and the HTML report.
 */
package com.velsarex.exe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;

public class ExecuteTestsFromBETest extends AutomaticflowsTestBase {

	@Autowired
	private ExecuteTestsFromBE executeTestsFromBE;

	@AfterEach
	public void backToThePages() {
		// These settings live on a bean shared by later tests, so each test puts them back to the
		// page mode with one thread.
		utils.setRunOnBEMode("");
		utils.setExitOnEnd("");
		utils.setNumOfThreads(1);
	}

	@Test
	public void runsTheTestDirectoryAtStartUp() throws Exception {
		// Upper case TRUE is accepted as the run mode; the default test folder from the properties
		// is expected to hold three passing tests.
		utils.setRunOnBEMode("TRUE");
		utils.setExitOnEnd("true");

		assertTrue(executeTestsFromBE.execute());
		assertNull(executeTestsFromBE.getErrorMessage());
		assertEquals("true", executeTestsFromBE.getExitOnEnd());
		assertTrue(report("report.html").contains("showSuccessTests()\"><b>3</b>"));
	}

	@Test
	public void runsNothingOutsideThatModeAndKeepsTheFailureOfARun(@TempDir Path empty) throws Exception {
		// Outside the mode the call still returns true, but exitOnEnd reads false though it was
		// set true, and no report is written.
		utils.setExitOnEnd("true");
		assertTrue(executeTestsFromBE.execute());
		assertEquals("false", executeTestsFromBE.getExitOnEnd());
		assertFalse(Files.exists(reportDir.resolve("report.html")));

		utils.setRunOnBEMode("true");
		utils.setTestDirectory(empty.toString());
		assertFalse(executeTestsFromBE.execute());
		assertEquals("No XML files found on directory: " + empty + ".", executeTestsFromBE.getErrorMessage());
	}

	@Test
	public void threadsRunEveryTestExactlyOnce(@TempDir Path tests) throws Exception {
		// Eleven tests over three threads do not split evenly, so a lost or repeated test would
		// change the count or drop a name.
		for (int i = 0; i < 11; i++) {
			Files.writeString(tests.resolve("wait" + i + ".xml"), "<test name=\"wait " + i + "\">"
					+ "<step name=\"wait\" type=\"delay\"><timeInSeconds>0</timeInSeconds></step></test>");
		}
		utils.setRunOnBEMode("true");
		utils.setTestDirectory(tests.toString());
		utils.setNumOfThreads(3);

		assertTrue(executeTestsFromBE.execute());
		String report = report("report.html");
		assertTrue(report.contains("showSuccessTests()\"><b>11</b>"));
		for (int i = 0; i < 11; i++) {
			assertTrue(report.contains("wait " + i + "<div"), "wait " + i);
		}
	}
}

/*
 * Posts to the performance endpoint and checks the report it writes, along with the messages for
 * counts that are not valid.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

public class PerformanceTestsTest extends AutomaticflowsTestBase {

	@Test
	public void runsThreadsTimesExecutionsAndCountsThemAll() throws Exception {
		// With 2 executions per thread and 3 threads, token runs 2 × 3 = 6 times. The report
		// therefore counts six test XMLs, all six succeed, and the file is named token_2_3.html.
		JSONObject answer = post("/automaticflows/runperformancetests", json("fileName", "token", "numberOfExecutions", "2", "numberOfThreads", "3"));

		assertEquals("Success", answer.get("status"), answer.toString());
		assertTrue(((String) answer.get("description")).endsWith("token_2_3.html"));
		String report = report("token_2_3.html");
		assertTrue(report.contains("Number of Test XMLs:</td><td><graytag><b>&nbsp;6&nbsp;"));
		assertTrue(report.contains("showSuccessTests()\"><b>6</b>"));
		assertTrue(utils.getCurrentPerformanceTestDirectory().endsWith("token.xml"));
	}

	@Test
	public void refusesCountsThatAreNotPositiveNumbers() throws Exception {
		// A count that is not numeric and a thread count of zero get different messages.
		assertEquals("Numer of Executions Per Thread must be a number.",
				post("/automaticflows/runperformancetests", json("fileName", "token", "numberOfExecutions", "two", "numberOfThreads", "1")).get("description"));
		assertEquals("Numer of Threads is not valid.",
				post("/automaticflows/runperformancetests", json("fileName", "token", "numberOfExecutions", "1", "numberOfThreads", "0")).get("description"));
	}
}

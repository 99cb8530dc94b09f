/*
 * The third argument comes out divided by ten as two digits after the colon: 50 gives "00:05" and
 * 500 gives "00:50".
 */
package com.velsarex.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class GenerateReportTest {

	@Test
	public void aStepTimeShowsHundredthsOfASecond() {
		GenerateReport report = new GenerateReport();

		assertEquals("00:05", report.getStepRunnningTime(0, 0, 50));
		assertEquals("00:50", report.getStepRunnningTime(0, 0, 500));
	}
}

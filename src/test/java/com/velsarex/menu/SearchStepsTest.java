/*
 * Posts search criteria to searchsteps and compares the description, which lists each matching
 * step as a file path and step name pair.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

public class SearchStepsTest extends AutomaticflowsTestBase {

	private String search(Object... criteria) throws Exception {
		// Criteria are passed straight to json as alternating names and values.
		return (String) post("/automaticflows/searchsteps", json(criteria)).get("description");
	}

	private static String found(String file, String step) {
		// One match entry: the path under ./examples and a period, the platform line separator,
		// then the step name and a period.
		return "File: " + Path.of("./examples", file) + "." + System.lineSeparator() + "Step Name: " + step + ".";
	}

	@Test
	public void findsStepsByUrlHeaderAndQueryValue() throws Exception {
		// The URL matches despite its different letter case, and the header search finds a step of
		// the same name in two files. Adding a header that no matching step has leaves no result.
		assertEquals(found("products.xml", "product details"), search("steptype", "rest", "serviceurl", "PRODCTDETAILS"));
		String byHeader = search("steptype", "rest", "headerparameter", "content-type", "headervalue", "application/x-www-form-urlencoded");
		assertTrue(byHeader.contains(found("token.xml", "get token")) && byHeader.contains(found("products.xml", "get token")), byHeader);
		assertEquals(found("orders.xml", "open orders"), search("steptype", "rest", "queryparameter", "status", "queryvalue", "open"));
		assertEquals("No steps found.", search("steptype", "rest", "serviceurl", "prodctDetails", "headerparameter", "Accept"));
	}

	@Test
	public void refusesAnEmptySearch() throws Exception {
		// A step name of only a space counts as empty, and step types other than rest, kafka and
		// delay are refused.
		assertEquals("At least one search criteria should be populated.", search("steptype", "rest", "stepname", " "));
		assertEquals("Step Type must be rest/kafka/delay only.", search("steptype", "soap", "stepname", "x"));
	}
}

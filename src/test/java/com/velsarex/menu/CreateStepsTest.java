/*
 * Each test posts a form, a curl line or a Swagger 2.0 YAML to one of the step-building endpoints
 * and compares the XML that comes back, either whole or by the pieces it must contain. Parts whose
 * order is not fixed, such as params and headers, are accepted in either order.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Steps and tests written from form fields, a curl line and a Swagger YAML.
 */
public class CreateStepsTest extends AutomaticflowsTestBase {

	/**
	 * The generated XML ends its lines with the platform separator, so the expected text must use
	 * it too.
	 */
	private static final String NL = System.lineSeparator();

	@Test
	public void createStepManualWritesAWholeTestWithEmptyLists() throws Exception {
		// The form sends codes, not words: type 2 becomes POST, protocol 2 https, contInFailure 0
		// true and responseObjectType 1 jsonobject, as the expected XML shows.
		JSONObject answer = post("/automaticflows/createstepmanual", json("createAction", "create", "stepName", "order", "type", "2", "protocol", "2",
				"url", "%SERVER%/order/v1/products", "headers", "Content-Type=application/json", "request", "{\"a\":\"1\"}", "responseStatus", "200",
				"contInFailure", "0", "responseObjectType", "1", "emptyResList", true, "emptyValidationsList", true, "addTestElement", true,
				"testName", "orders", "testFeature", "Shop", "testDescription", "an order"));

		assertEquals("Success", answer.get("status"), answer.toString());
		// With addTestElement the step is wrapped in a test carrying name and feature as
		// attributes and the description as a child; params was not sent and comes out empty, and
		// each empty list holds one blank entry.
		assertEquals("<test name=\"orders\" feature=\"Shop\">" + NL + "  <description>an order</description>" + NL
				+ "<step name=\"order\">" + NL + "  <type>POST</type>" + NL + "  <protocol>https</protocol>" + NL
				+ "  <url>%SERVER%/order/v1/products</url>" + NL + "  <headers>Content-Type=application/json</headers>" + NL
				+ "  <params></params>" + NL + "  <request>{\"a\":\"1\"}</request>" + NL + "  <responseStatus>200</responseStatus>" + NL
				+ "  <continueInFailure>true</continueInFailure>" + NL + "  <responseObjectType>jsonobject</responseObjectType>" + NL
				+ "  <responseList>" + NL + "    <response>" + NL + "      <name></name>" + NL + "      <value></value>" + NL + "    </response>" + NL
				+ "  </responseList>" + NL + "  <validationList>" + NL + "    <validation>" + NL + "      <name></name>" + NL
				+ "      <operator></operator>" + NL + "      <value></value>" + NL + "    </validation>" + NL + "  </validationList>" + NL
				+ "</step>" + NL + "</test>", answer.get("responsestep"));
	}

	@Test
	public void createStepManualRefusesAUrlWithoutServerAndATestWithoutName() throws Exception {
		// The url error is reported even though status and object type are missing from this
		// request.
		assertEquals("url must contain '%SERVER%' at start or part of a route.", post("/automaticflows/createstepmanual",
				json("createAction", "create", "stepName", "s", "type", "1", "protocol", "1", "url", "localhost/x")).get("description"));
		// This request passes the url check, and addTestElement without testName is refused.
		assertEquals("Test Name is mandatory if Add Test Element selected.", post("/automaticflows/createstepmanual",
				json("createAction", "create", "stepName", "s", "type", "1", "protocol", "1", "url", "%SERVER%/x", "responseStatus", "200",
						"responseObjectType", "2", "addTestElement", true)).get("description"));
	}

	@Test
	public void createStepFromCodeReadsACurlLine() throws Exception {
		// The method comes from --request, the query string is cut off the url into params joined
		// by ';', each -H "Name: value" becomes Name=value and --data becomes the request body.
		JSONObject answer = post("/automaticflows/createstepfromcode", json("stepName", "from curl", "responseStatus", "201", "responseObjectType", "1",
				"request", "curl --request POST 'http://localhost:8080/order/v1/products?x=1&y=2' -H 'Content-Type: application/json' -H 'Accept: a/b' --data '{\"a\":\"1\"}'"));

		String step = (String) answer.get("responsestep");
		assertTrue(step.contains("<type>POST</type>"), step);
		assertTrue(step.contains("<url>http://localhost:8080/order/v1/products</url>"));
		// Params and headers are accepted in either order, since the output order is not fixed.
		assertTrue(step.contains("<params>x=1;y=2</params>") || step.contains("<params>y=2;x=1</params>"));
		assertTrue(step.contains("<headers>Content-Type=application/json;Accept=a/b</headers>") || step.contains("<headers>Accept=a/b;Content-Type=application/json</headers>"));
		assertTrue(step.contains("<request>{\"a\":\"1\"}</request>"));
		assertTrue(step.contains("<responseStatus>201</responseStatus>"));

		// With no method option the step is a GET.
		assertTrue(((String) post("/automaticflows/createstepfromcode", json("stepName", "plain", "responseStatus", "200", "responseObjectType", "2",
				"request", "curl 'http://localhost:8080/products'")).get("responsestep")).contains("<type>GET</type>"));
		// Only the method option names the method, not a word in the url.
		assertTrue(((String) post("/automaticflows/createstepfromcode", json("stepName", "widget", "responseStatus", "200", "responseObjectType", "1",
				"request", "curl -X POST 'http://localhost:8080/widgets/target'")).get("responsestep")).contains("<type>POST</type>"));
	}

	@Test
	public void generateTestFromYamlWritesAStepPerGetAndPostOfEachPath() throws Exception {
		// /users has get, post and delete and /orders only get, so with /missing unknown three
		// steps are expected: delete adds none.
		String yaml = "swagger: '2.0'\ninfo:\n  title: shop\n  version: '1'\nbasePath: /v1\nschemes:\n  - https\npaths:\n"
				+ "  /users:\n    get:\n      parameters:\n        - name: id\n          in: query\n          type: string\n"
				+ "        - name: Authorization\n          in: header\n          type: string\n      responses:\n        '200':\n          description: ok\n"
				+ "    post:\n      responses:\n        '201':\n          description: created\n"
				+ "    delete:\n      responses:\n        '204':\n          description: gone\n"
				+ "  /orders:\n    get:\n      responses:\n        '200':\n          description: ok\n";

		// Service names are split on ';' and trimmed, as ' /missing' is reported without its
		// space.
		JSONObject answer = post("/automaticflows/generatetestfromyaml", json("yamlContent", yaml, "services", "/users; /missing;/orders"));

		assertEquals("Success", answer.get("status"));
		assertTrue(((String) answer.get("description")).contains("Cannot find service: /missing."));
		String test = (String) answer.get("responseTest");
		assertEquals(3, test.split("<step name=").length - 1, test);
		// The basePath follows %SERVER%; query and header parameters become name= entries with a
		// trailing ';' and no value.
		assertTrue(test.contains("<url>%SERVER%/v1/users</url>" + NL + "    <headers>Authorization=;</headers>" + NL + "    <params>id=;</params>"), test);
		// The POST step takes its status from its 201 response.
		assertTrue(test.contains("<type>POST</type>" + NL + "    <protocol>https</protocol>" + NL + "    <url>%SERVER%/v1/users</url>" + NL + "    <responseStatus>201</responseStatus>"));
		assertTrue(test.contains("<url>%SERVER%/v1/orders</url>"));

		// When none of the named services exists the status is Error, not Success with a note.
		assertEquals("Error", post("/automaticflows/generatetestfromyaml", json("yamlContent", yaml, "services", "/missing")).get("status"));

		// A document without schemes gives http.
		String noSchemes = (String) post("/automaticflows/generatetestfromyaml", json("yamlContent", yaml.replace("schemes:\n  - https\n", ""), "services", "/orders")).get("responseTest");
		assertTrue(noSchemes.contains("<protocol>http</protocol>"), noSchemes);
	}
}

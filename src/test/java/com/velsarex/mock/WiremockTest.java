/*
 * Checks the mock served under /wiremock, which matches a request against mapping files and
 * answers with the body file the matching mapping names. Mappings are read from the directory set
 * on utils. Constants.mappingsList is cleared after each test so the next test reads its own
 * mappings instead of those already loaded. Tests that need their own mappings write mappings and
 * responses folders into a temporary directory and point utils at it.
 */
package com.velsarex.mock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;
import com.velsarex.utils.Constants;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.ResponseEntity;

public class WiremockTest extends AutomaticflowsTestBase {

	/**
	 * A fresh directory for each test, holding the mappings/ and responses/ subfolders.
	 */
	@TempDir
	Path mock;

	/**
	 * The loaded mappings sit in a static field shared by all tests, so they are reset to null
	 * after each one.
	 */
	@AfterEach
	public void forgetTheMappings() {
		Constants.mappingsList = null;
	}

	private ResponseEntity<String> get(String path) {
		return restTemplate.getForEntity(path, String.class);
	}

	/**
	 * Parent folders are created first so that names like mappings/x.json can be written into the
	 * empty directory.
	 */
	private void write(String name, String content) throws Exception {
		Path file = mock.resolve(name);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content);
	}

	/**
	 * Builds a GET mapping as JSON. A null priority leaves the field out entirely instead of
	 * writing null.
	 */
	private static String mapping(String urlPath, String body, String priority) {
		return "{\"request\":{\"method\":\"GET\",\"urlPath\":\"" + urlPath + "\"},\"response\":{\"status\":200,\"bodyFileName\":\"" + body + "\"}"
				+ (priority == null ? "" : ",\"priority\":" + priority) + "}";
	}

	@Test
	public void answersWithTheMappedResponseFile() {
		ResponseEntity<String> answer = get("/wiremock/orders/v1/customer/1001?status=open");

		assertEquals(200, answer.getStatusCodeValue());
		assertTrue(answer.getBody().contains("\"customerId\":\"1001\""), answer.getBody());
		assertTrue(answer.getBody().contains("\"type\":\"child\""));
	}

	@Test
	public void matchesTheWildcardOnOneSegmentOnly() {
		// The wildcard stands for one path segment. customer/7 matches the fallback mapping, but
		// an extra segment or another word in its place gives 404.
		assertTrue(get("/wiremock/orders/v1/customer/7?status=open").getBody().contains("\"customerId\":\"unknown\""));
		assertEquals(404, get("/wiremock/orders/v1/customer/7/x?status=open").getStatusCodeValue());
		assertEquals(404, get("/wiremock/orders/v1/client/7?status=open").getStatusCodeValue());
	}

	@Test
	public void matchesQueryParametersByStartContainsAndEnd() {
		// Under the default mappings, "old" matches a pattern by its start and "IPX-BK" one by its
		// end. "closed", "IPX-WH" and a missing sku match nothing.
		assertTrue(get("/wiremock/orders/v1/customer/1001?status=old").getBody().contains("\"customerId\":\"unknown\""), "start only");
		assertEquals(404, get("/wiremock/orders/v1/customer/1001?status=closed").getStatusCodeValue());
		assertTrue(get("/wiremock/stock/v1/items/phones?sku=IPX-BK").getBody().contains("IP8-BK"), "end");
		assertEquals(404, get("/wiremock/stock/v1/items/phones?sku=IPX-WH").getStatusCodeValue());
		assertEquals(404, get("/wiremock/stock/v1/items/phones").getStatusCodeValue());
	}

	@Test
	public void theLowestPriorityWinsAndNoPriorityLoses() throws Exception {
		// /items/1 has three candidates: the wildcard without a priority, priority 5 and priority
		// 2. The lower number wins, so items/1 returns first.json. items/2 matches only the
		// wildcard, so a mapping without a priority still answers when it is the only match.
		write("mappings/any.json", mapping("/items/*", "any.json", null));
		write("mappings/one.json", mapping("/items/1", "one.json", "5"));
		write("mappings/first.json", mapping("/items/1", "first.json", "2"));
		write("responses/any.json", "{\"item\":\"any\"}");
		write("responses/one.json", "{\"item\":\"one\"}");
		write("responses/first.json", "{\"item\":\"first\"}");
		utils.setWiremockDirectory(mock.toString());

		assertEquals("{\"item\":\"first\"}", get("/wiremock/items/1").getBody());
		assertEquals("{\"item\":\"any\"}", get("/wiremock/items/2").getBody());
	}

	@Test
	public void skipsBrokenMappingsAndReportsBrokenResponses() throws Exception {
		// Mappings that are not JSON, or that lack a URL or a method, are skipped instead of
		// stopping the load, so items/1 finds no mapping and answers 404. A body file that is not
		// JSON gives 500 naming the file, and a missing body file gives 404.
		write("mappings/not-json.json", "request: GET /items/1");
		write("mappings/no-url.json", "{\"request\":{\"method\":\"GET\"},\"response\":{\"bodyFileName\":\"x.json\"}}");
		write("mappings/no-method.json", "{\"request\":{\"urlPath\":\"/items/1\"},\"response\":{\"bodyFileName\":\"x.json\"}}");
		write("mappings/text.json", mapping("/text/1", "text.txt", null));
		write("mappings/missing.json", mapping("/missing/1", "missing.json", null));
		write("responses/text.txt", "plain text");
		utils.setWiremockDirectory(mock.toString());

		ResponseEntity<String> answer = get("/wiremock/items/1");
		assertEquals(404, answer.getStatusCodeValue());
		assertTrue(answer.getBody().contains("No mapping found."));
		answer = get("/wiremock/text/1");
		assertEquals(500, answer.getStatusCodeValue());
		assertTrue(answer.getBody().contains("text.txt is not in json format"));
		assertEquals(404, get("/wiremock/missing/1").getStatusCodeValue());
	}

	@Test
	public void refusesAMockFolderWithoutMappings() throws Exception {
		// A mock folder without a mappings subfolder is refused with 500, even when it has
		// responses.
		write("responses/a.json", "{}");
		utils.setWiremockDirectory(mock.toString());

		ResponseEntity<String> answer = get("/wiremock/items/1");
		assertEquals(500, answer.getStatusCodeValue());
		assertTrue(answer.getBody().contains("mappings directory does not exist under Wiremock directory."));
	}
}

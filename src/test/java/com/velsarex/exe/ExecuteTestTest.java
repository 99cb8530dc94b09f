/*
 * Each test builds step XML from small helpers, runs it through the paste endpoint and then reads
 * the resulting step objects back from the shared utils bean rather than from the HTTP answer.
 * Some tests answer with their own local server or raw socket to see exactly what the runner sends
 * or how it treats the connection.
 */
package com.velsarex.exe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.velsarex.AutomaticflowsTestBase;
import com.velsarex.obj.Step;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

/**
 * The rules that a run rests on, each through a pasted test run by POST /automaticflows/runtestonlinetext.
 */
public class ExecuteTestTest extends AutomaticflowsTestBase {

	/**
	 * Builds a GET step with a JSON content type and a jsonobject response; extra is pasted as raw
	 * XML just before the closing tag, and no value is escaped.
	 */
	private static String step(String name, String url, String status, boolean continueInFailure, String extra) {
		return "<step name=\"" + name + "\"><type>get</type><protocol>http</protocol><url>" + url + "</url>"
				+ "<headers>Content-Type=application/json</headers><responseStatus>" + status + "</responseStatus>"
				+ "<continueInFailure>" + continueInFailure + "</continueInFailure><responseObjectType>jsonobject</responseObjectType>"
				+ extra + "</step>";
	}

	private static String validation(String name, String operator, String value) {
		return "<validation><name>" + name + "</name><operator>" + operator + "</operator><value>" + value + "</value></validation>";
	}

	/**
	 * The POST's answer is ignored; the steps come from the test object the run leaves on utils,
	 * so the run must have finished by the time post returns.
	 */
	private ArrayList<Step> run(String steps) throws Exception {
		post("/automaticflows/runtestonlinetext", json("test", "<test name=\"rules\">" + steps + "</test>"));
		return utils.getRunSingleTestByTextTestObject().getStepList();
	}

	@Test
	public void pathsByValueIndexAndRandomAndTheSizeOfAnArray() throws Exception {
		// Of the seven checks three must fail: the array has two elements, so size 3 fails, index
		// 5 is absent, and a filter that matches nothing makes the id compare as null, so != null
		// fails.
		String validations = "<params>status=open</params><validationList>"
				+ validation("orders[type=child],product", "=", "case")
				+ validation("orders[1],id", "=", "2")
				+ validation("orders[random],product", "!=", "phone")
				+ validation("orders", "size", "2")
				+ validation("orders", "size", "3")
				+ validation("orders[5],id", "=", "2")
				+ validation("orders[type=none],id", "!=", "null")
				+ "</validationList>";
		Step step = run(step("orders", "%SERVER%/wiremock/orders/v1/customer/1001", "200", true, validations)).get(0);

		assertFalse(step.isSuccess());
		// Failure messages are joined with no separator, in the order the validations were listed.
		assertEquals("Validation failed: name 'orders', operator 'size', value '3'."
				+ "Validation failed: name 'orders[5],id', operator '=', value '2'."
				+ "Validation failed: name 'orders[type=none],id', operator '!=', value 'null'.", step.getErrorMessage());

		// A random element of an empty array is absent.
		step = run(step("none", "%SERVER%/wiremock/orders/v1/customer/9", "200", true,
				"<params>status=open</params><validationList>" + validation("orders[random],id", "=", "null") + "</validationList>")).get(0);
		assertTrue(step.isSuccess(), step.getErrorMessage());
	}

	@Test
	public void continueInFailureDecidesWhetherTheNextStepRuns() throws Exception {
		// A zero-second delay step whose only role is to show whether the run went on past the
		// failing step.
		String wait = "<step name=\"after\" type=\"delay\"><timeInSeconds>0</timeInSeconds></step>";

		ArrayList<Step> steps = run(step("fails", "%SERVER%/products/v1/prodctDetails/1", "201", true, "") + wait);
		assertEquals("Expected status 201 but recieved 200 instead", steps.get(0).getErrorMessage());
		assertTrue(steps.get(1).isRun());
		// Even when the run carries on, one failed step marks the whole test as not successful.
		assertFalse(utils.getRunSingleTestByTextTestObject().isSuccessToRun());

		steps = run(step("fails", "%SERVER%/products/v1/prodctDetails/1", "201", false, "") + wait);
		assertFalse(steps.get(1).isRun());
	}

	@Test
	public void retriesUntilTheStatusMatches() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		HttpServer flaky = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		flaky.createContext("/flaky", exchange -> {
			byte[] body = "{\"ok\":\"yes\"}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			// Calls one and two answer 500 and the third 200; with three retries allowed the step
			// succeeds on the third call, and the count of 3 also shows no call is made after
			// success.
			exchange.sendResponseHeaders(calls.incrementAndGet() < 3 ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		flaky.start();
		try {
			String retry = "<retryInFailure><waitInSeconds>0</waitInSeconds><numberOfRetry>3</numberOfRetry></retryInFailure>";
			Step step = run(step("flaky", "localhost:" + flaky.getAddress().getPort() + "/flaky", "200", false, retry)).get(0);

			assertTrue(step.isSuccess(), step.getErrorMessage());
			assertEquals(3, calls.get());
		} finally {
			// Stopping in finally frees the port even when an assertion throws.
			flaky.stop(0);
		}
	}

	@Test
	public void aRandomTokenBecomesDigitsAndKeepsTheTextAroundIt() throws Exception {
		Step step = run(step("random", "%SERVER%/products/v1/prodctDetails/1", "200", false, "<params>ref=id_random(3)_x</params>")).get(0);

		assertTrue(step.getParams().get("ref").matches("id_[0-9]{3}_x"), step.getParams().get("ref"));
	}

	@Test
	public void closesTheConnectionOnceTheAnswerIsRead() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			CompletableFuture<Integer> afterAnswer = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
					// Skips the request headers up to the blank line; if the client closes first,
					// readLine returns null, the loop throws and the task yields -2.
					while (!in.readLine().isEmpty()) {
					}
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
					// If the client keeps the socket open, this read times out after five seconds
					// and the catch gives -2; only a closed connection makes read return -1.
					socket.setSoTimeout(5000);
					return in.read();
				} catch (Exception ex) {
					return -2;
				}
			});
			Step step = run(step("once", "localhost:" + server.getLocalPort() + "/once", "200", false, "")).get(0);

			assertTrue(step.isSuccess(), step.getErrorMessage());
			assertEquals(-1, afterAnswer.get(10, TimeUnit.SECONDS));
		}
	}

	@Test
	public void aStepWithUseProxyGoesThroughTheProxy() throws Exception {
		try (ServerSocket proxy = new ServerSocket(0)) {
			CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = proxy.accept()) {
					String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
					OutputStream out = socket.getOutputStream();
					// Content-Length 15 is the exact size of the body {"via":"proxy"}, and the
					// request line has already been read before answering.
					out.write("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: 15\r\nConnection: close\r\n\r\n{\"via\":\"proxy\"}".getBytes(StandardCharsets.UTF_8));
					out.flush();
					return line;
				} catch (Exception ex) {
					return ex.toString();
				}
			});
			utils.setProxyServer("localhost");
			utils.setProxyPort(proxy.getLocalPort());

			Step step = run(step("proxied", "%SERVER%/products/v1/prodctDetails/1", "200", false,
					"<useProxy>true</useProxy><validationList>" + validation("via", "=", "proxy") + "</validationList>")).get(0);

			// A proxied request names the full URL in its request line, with %SERVER% already
			// turned into localhost and the server port.
			assertEquals("GET http://localhost:" + port + "/products/v1/prodctDetails/1 HTTP/1.1", requestLine.get(10, TimeUnit.SECONDS));
			assertTrue(step.isSuccess(), step.getErrorMessage());
		} finally {
			// utils is shared with later tests, so the proxy settings are cleared even if an
			// assertion failed.
			utils.setProxyServer("");
			utils.setProxyPort(0);
		}
	}
}

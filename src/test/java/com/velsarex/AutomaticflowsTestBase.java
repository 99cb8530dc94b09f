/*
 * Each subclass inherits the random server port, the shared utils and properties beans, a test
 * client bound to that port and a fresh report folder, plus helpers that build a JSON body, post
 * it and read back a report file.
 */
package com.velsarex;

import com.velsarex.utils.Utils;
import com.velsarex.utils.ValidatePropertiesFile;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * Starts the application's context on a random port, reads automaticflows.properties as main does,
 * points %SERVER% at this port and writes reports to a folder of each test's own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class AutomaticflowsTestBase {

	@LocalServerPort
	protected int port;

	@Autowired
	protected Utils utils;

	@Autowired
	protected ValidatePropertiesFile validatePropertiesFile;

	@Autowired
	protected TestRestTemplate restTemplate;

	@TempDir
	protected Path reportDir;

	@BeforeEach
	public void readSettings() {
		// The two setters run after the properties are read, so they are the last to write these
		// values before each test.
		validatePropertiesFile.execute();
		utils.setHostAndPort("localhost:" + port);
		utils.setReportDirectory(reportDir.toString());
	}

	/**
	 * Builds a JSON request from name and value pairs.
	 */
	@SuppressWarnings("unchecked")
	protected static String json(Object... namesAndValues) {
		JSONObject obj = new JSONObject();
		// Arguments pair up as name then value: json("a", 1, "b", true) gives an object with a=1
		// and b=true, and an odd count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			obj.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return obj.toJSONString();
	}

	protected JSONObject post(String path, String body) throws Exception {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		// The relative path resolves against the random port through TestRestTemplate; the cast
		// below throws if the answer is not a JSON object.
		String answer = restTemplate.postForObject(path, new HttpEntity<String>(body, headers), String.class);
		return (JSONObject) new JSONParser().parse(answer);
	}

	protected String report(String name) throws Exception {
		return Files.readString(reportDir.resolve(name));
	}
}

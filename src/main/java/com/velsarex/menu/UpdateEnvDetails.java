/*
 * Handles a POST that sets the active test environment. It parses the JSON body, checks each
 * required field in turn, and replies with a JSON object holding "status" and "description". The
 * host value is first looked up as an environment name in the list from Utils, and a matched
 * server replaces it. Both directories must exist as directories on the local file system. The
 * five values reach the injected Utils through its setters only when every check passes, so a
 * rejected request leaves the earlier settings untouched.
 */
package com.velsarex.menu;

import com.velsarex.utils.Utils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Service
@ComponentScan("com.velsarex.utils")
@RestController
public class UpdateEnvDetails {
	
	private static final Logger logger = LogManager.getLogger(UpdateEnvDetails.class);
	
	@Autowired
	private Utils utils;
	
	/**
	 * Checks stop at the first missing or invalid field, so the caller sees one error per call.
	 * Every outcome is returned as a JSON string, not through the HTTP status.
	 */
	@RequestMapping(value = "/automaticflows/updateenvdetails", method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)

	public String updateEnvDetails(@RequestBody String data) {
		JSONObject response = new JSONObject();
		JSONObject request = null;
		String envName = null;
		String hostAndPort = null;
		String testDirectory = null;
		String reportDirectory = null;
		String reportName = null;
		
		// utils.getJSONObject gives null for unparseable input, and that null becomes the error
		// reply here.
		request = utils.getJSONObject(data);
		if (request == null) {
			response.put("status", "Error");
			response.put("description", "Input is not in json format.");
			return response.toString();
		}
		
		envName = (String) request.get("envName");
		if (utils.isNullOrEmpty(envName)) {
			response.put("status", "Error");
	        response.put("description", "Environment Name cannot be null.");
	        return response.toString(); 
		}
		
		hostAndPort = (String) request.get("hostAndPort");
		if (utils.isNullOrEmpty(hostAndPort)) {
			response.put("status", "Error");
	        response.put("description", "Host And Port cannot be null.");
	        return response.toString(); 
		}

		// The value may be an environment name rather than a host. With environments
		// "qa,host1:8080;prod,host2:9090" and hostAndPort " QA", the lookup returns "host1:8080".
		// When no name matches, null comes back and the given value is kept.
		String tmpHostAndPort = getEnvironmentServerForName(hostAndPort);
		if (tmpHostAndPort != null)
			hostAndPort = tmpHostAndPort;
		
		
		testDirectory = (String) request.get("testDirectory");
		if (utils.isNullOrEmpty(testDirectory)) {
			response.put("status", "Error");
	        response.put("description", "Test Directory cannot be null.");
	        return response.toString(); 
		}
		// exists() together with isDirectory() rejects both missing paths and plain files.
		File testDir = new File(testDirectory);
		if (!(testDir.exists() && testDir.isDirectory())) {
			response.put("status", "Error");
	        response.put("description", "Test Directory is not a vlid directory.");
	        return response.toString();
		}
		
		reportDirectory = (String) request.get("reportDirectory");
		if (utils.isNullOrEmpty(reportDirectory)) {
			response.put("status", "Error");
	        response.put("description", "Report Directory cannot be null.");
	        return response.toString(); 
		}
		File reportDir = new File(reportDirectory);
		if (!(reportDir.exists() && reportDir.isDirectory())) {
			response.put("status", "Error");
	        response.put("description", "Report Directory is not a vlid directory.");
	        return response.toString();
		}
		

		reportName = (String) request.get("reportName");
		if (utils.isNullOrEmpty(reportName)) {
			response.put("status", "Error");
	        response.put("description", "Report Name cannot be null.");
	        return response.toString(); 
		}
		
		// update 
		testDirectory = testDirectory.replace('\\', '/');
		// Backslashes become forward slashes only after the existence checks, so a path like
		// C:\tests is stored as C:/tests.
		reportDirectory = reportDirectory.replace('\\', '/');
		
		utils.setEnvName(envName);
		utils.setHostAndPort(hostAndPort);
		
		utils.setTestDirectory(testDirectory);
		utils.setReportDirectory(reportDirectory);
		utils.setReportName(reportName);
		
		response.put("status", "Success");
        response.put("description", "");
        return response.toString();
	}
	
	/**
	 * Scans the ';'-separated list from utils.getEnvironments() for a "name,server" pair whose
	 * name equals hostAndPort, ignoring case and surrounding spaces. It returns the trimmed server
	 * of the first match, or null when the list is empty or nothing matches.
	 */
	protected String getEnvironmentServerForName(String hostAndPort) {
		String environments = utils.getEnvironments();
		
		if (utils.isNullOrEmpty(environments))
			return null;
		
		String[] envsStrArray = environments.split(";");
		if ((envsStrArray == null) || (envsStrArray.length == 0))
			return null;
		
		for (int i = 0; i < envsStrArray.length; i++) {
			String[] envArray = envsStrArray[i].split(",");
			
			// Entries that do not split into exactly two non-empty parts, such as "qa" or
			// "qa,h1,h2", are skipped rather than reported.
			if ((envArray != null) && (envArray.length == 2) && (!utils.isNullOrEmpty(envArray[0])) && (!utils.isNullOrEmpty(envArray[1])) ) {
				if (hostAndPort.trim().equalsIgnoreCase(envArray[0].trim())) { 
					return envArray[1].trim();
				}
			}
		}
		
		return null;
	}
}

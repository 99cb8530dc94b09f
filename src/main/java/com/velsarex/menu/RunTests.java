/*
 * Runs every XML test under a given file or directory on the server's file system and reports
 * where the result report was written. The POST handler checks "directoryOrFile", records it as
 * the current test directory in Utils and has Utils check the properties file. It then hands the
 * path to ReadAndExecuteAllXMLTests, whose success flag, error message and report path shape the
 * JSON reply.
 */
package com.velsarex.menu;

import com.velsarex.exe.ReadAndExecuteAllXMLTests;
import com.velsarex.utils.Utils;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Service
@ComponentScans({ @ComponentScan("com.velsarex.utils"), @ComponentScan("com.velsarex.xml"), @ComponentScan("com.velsarex.exe")})
@RestController
public class RunTests {

	private final static Logger logger = LogManager.getLogger(RunTests.class);
	
	@Autowired
	private Utils utils;
	
	@Autowired
	private ReadAndExecuteAllXMLTests readAndExecuteAllXMLTests;
	
	
	@RequestMapping( value = "/automaticflows/runtests", method = RequestMethod.POST,consumes = "application/json",produces = "application/json")
	public synchronized String runTests(@RequestBody String data) {
		
		JSONObject response = new JSONObject();
		JSONObject request  = null;
		String directoryOrFile = null;
		boolean status = false;
	
		request = utils.getJSONObject(data);

		if (request == null) {
			response.put("status","Error");
			response.put("description","Input is not in json format.");
			return response.toString();
		}

		directoryOrFile = (String) request.get("directoryOrFile");
		
		if (utils.isNullOrEmpty(directoryOrFile)) {
			response.put("status","Error");
			response.put("description","Directory or file cannot be null.");
			return response.toString();
		}

		
		directoryOrFile = utils.strTrim(directoryOrFile);
		
		File fileOrDir = new File(directoryOrFile);
		
		// Check if exist
		if (! fileOrDir.isFile() && ! fileOrDir.isDirectory()) {
			response.put("status","Error");
			response.put("description","Directory or file does not exist.");
			return response.toString();
		}

		// check if is xml file
		if (! fileOrDir.isDirectory() && ! fileOrDir.getName().endsWith(".xml")) {
			response.put("status","Error");
			response.put("description","File name must end with .xml.");
			return response.toString();
		}

		utils.setCurrentTestDirectory(directoryOrFile);
		// A non-null string from checkPropertiesFile is an error message; null lets the run go on.
		String propError = utils.checkPropertiesFile();
		
		if (propError != null) {
			logger.error("Failed to read properties, Error: " + propError);
			response.put("status","Error");
			response.put("description","Failed to read properties. " + propError);
			return response.toString();
		}

		utils.setCurrentTestDirectory(directoryOrFile);
		readAndExecuteAllXMLTests.setRootDirectory(directoryOrFile);
		status = readAndExecuteAllXMLTests.execute();
		
		
		if (!status) {
			response.put("status","Error");
			response.put("description",readAndExecuteAllXMLTests.getErrorMessage());
		}
		else {
			// Get report file
			response.put("status","Success");
			response.put("description","Report: " + readAndExecuteAllXMLTests.getReportNameAndPath());
			response.put("reportnameandpath","//" + "file:///" + readAndExecuteAllXMLTests.getReportNameAndPath());
		}
		
		return response.toString();
	}

}

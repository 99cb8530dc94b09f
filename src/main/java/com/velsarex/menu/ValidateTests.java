/*
 * Handles a POST that checks whether a test XML file, or the XML files found under a directory,
 * can be parsed. The path is validated first and then handed to GetXMLFiles, which builds the file
 * list. Each listed file is then parsed in turn by ParseXMLTest. Files that fail to parse are
 * gathered as Test objects and joined into one error description. If none fail, a success reply is
 * returned.
 */
package com.velsarex.menu;

import com.velsarex.obj.Test;
import com.velsarex.utils.Utils;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.io.File;
import java.util.ArrayList;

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
public class ValidateTests {

	// Need to read directory and check that all the files are xml and valid tests
	
	@Autowired
	private Utils utils;
	
	@Autowired
	private GetXMLFiles getXMLFiles;
	
	@Autowired
	private ParseXMLTest parseXML;
		
	/**
	 * synchronized lets only one call run here at a time, so the setter-then-execute sequences on
	 * getXMLFiles and parseXML are not interleaved by another call to this method.
	 */
	@RequestMapping(value = "/automaticflows/validatetests", method = RequestMethod.POST, 
			consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)

	public synchronized String validateTests(@RequestBody String data) {
		JSONObject response = new JSONObject();
		JSONObject request = null;
		String directoryOrFile = null;
		String errorMessage = null;
		boolean status = false;
		ArrayList<String> filesList = null;
		ArrayList<Test> testList = null;
		
		// get directory (or file) from data
		request = utils.getJSONObject(data);
		if (request == null) {
			response.put("status", "Error");
	        response.put("description", "Input is not in json format.");
	        return response.toString();
		}
		directoryOrFile = (String) request.get("directoryOrFile");
		
		if (utils.isNullOrEmpty(directoryOrFile)) {
			response.put("status", "Error");
	        response.put("description", "Directory or file cannot be null.");
	        return response.toString();
		}
		
		// The trimmed path is the one used in every later step, including the value recorded as
		// the current validate directory.
		directoryOrFile = utils.strTrim(directoryOrFile);
		
		File fileOrDir = new File(directoryOrFile);
		
		if (!(fileOrDir.isFile() || fileOrDir.isDirectory())) {
			response.put("status", "Error");
	        response.put("description", "Directory or file does not exists.");
	        return response.toString();
		}
		
		// The ".xml" test is case-sensitive, so "case.XML" is rejected. Directories skip this
		// check and are left to GetXMLFiles.
		if (fileOrDir.isFile() && (!fileOrDir.getAbsolutePath().endsWith(".xml") )) {
			response.put("status", "Error");
	        response.put("description", "File is not xml file.");
	        return response.toString();
		}

		
		// get list of all test files
		getXMLFiles.setDirectoryOrFile(directoryOrFile);
		
		// setDirectoryOrFile must come before execute(). On false, the helper's own error message
		// becomes the description.
		status = getXMLFiles.execute();
		
		if (!status) {
			response.put("status", "Error");
	        response.put("description", getXMLFiles.getErrorMessage());
	        return response.toString();
		}

		filesList = getXMLFiles.getFiles();
		
		
		if ((filesList == null) || (filesList.size() == 0)) {
			response.put("status", "Error");
	        response.put("description", "No files found.");
	        return response.toString();
		}
			
		// The directory is recorded before any file is parsed, so it is set even when the parse
		// step later reports errors.
		utils.setCurrentValidateDirectory(directoryOrFile);
		// Parse all the files
		testList = new ArrayList<Test>();
		
		for (String fileName : filesList) {
			Test test = new Test();
			test.setFileName(fileName);
			
			parseXML.setFileName(fileName);
			// Only files that fail are added to testList, so an empty list after the loop means
			// every file parsed. Successful parses are not kept.
			status = parseXML.execute(false);
			if (!status) {
				test.setSuccessToParssFile(false);
				test.setErrorParseFile(parseXML.getErrorMessage());
				test.setFeature(parseXML.getFeature());
				testList.add(test);
			} 

		}
		
		if (!testList.isEmpty()) {
			response.put("status", "Error");
			errorMessage = getErrorMessage(testList);
	        response.put("description", errorMessage);
	        return response.toString();
		}
		
		response.put("status", "Success");
        response.put("description", "The tests are valid.");

        return response.toString();
	}
	
	/**
	 * Builds one entry per failed test, with a blank line between entries and none after the last,
	 * using the platform line separator. For two failures the text is "File: a.xml." newline
	 * "Error: e1." blank line "File: b.xml." newline "Error: e2.".
	 */
	protected String getErrorMessage(ArrayList<Test> testList) {
		StringBuffer errorMessage = new StringBuffer();
		
		int i = 1;
		for (Test test : testList) {
			errorMessage.append("File: " +  test.getFileName() + "." );
			errorMessage.append(System.getProperty("line.separator"));
			errorMessage.append("Error: " +  test.getErrorParseFile() + "." );
			
			if (i < testList.size()) {
				errorMessage.append(System.getProperty("line.separator"));
				errorMessage.append(System.getProperty("line.separator"));
			}
			i++;
		}
		
		return errorMessage.toString();
		
	}
}

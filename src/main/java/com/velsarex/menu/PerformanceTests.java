/*
 * Exposes a POST endpoint that takes a JSON body with a test XML file name, an execution count and
 * a thread count, and answers with a JSON object holding a status and a description. The fields
 * are checked in order, and the first failure returns an "Error" response straight away. The
 * properties file is then checked and the XML is parsed once. The parsed Test and fresh copies of
 * it fill a list with one entry per execution per thread. That list goes to the threaded executor
 * and then to the report generator, whose output path is returned on success. The method is
 * synchronized, so this bean's injected parser, file lister and report generator serve one request
 * at a time.
 */
package com.velsarex.menu;

import com.velsarex.exe.ExecuteTestsInThreadsForPerformanceTests;
import com.velsarex.obj.Test;
import com.velsarex.report.GenerateReport;
import com.velsarex.utils.Utils;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Service
@ComponentScans({ @ComponentScan("com.velsarex.utils"), @ComponentScan("com.velsarex.xml"),
		  @ComponentScan("com.velsarex.exe")})
@RestController
public class PerformanceTests {
	
	private static final Logger logger = LogManager.getLogger(PerformanceTests.class);
		
	private ApplicationContext appContext;
	
	@Autowired
	private Utils utils;
	
	@Autowired
	private ParseXMLTest parseXML;
	
	@Autowired
	private GetXMLFiles getXMLFiles;
	
	@Autowired
	private ExecuteTestsInThreadsForPerformanceTests  executeTestsInThreadsForPerformanceTests ;
	
	@Autowired
	private GenerateReport generateReport;
	
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/automaticflows/runperformancetests", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public synchronized String runTests(@RequestBody String data) {

		// Every return path, success or error, sends this object's "status" and "description" pair
		// as a JSON string.
		JSONObject response = new JSONObject();
		JSONObject request = null;
		boolean success = false;
		String fileName=null;
		String numOfExecutions=null;
		String numOfThreads=null;
		String propError = null;
		String reportFileName = null;
		ArrayList<Test> testList = null;
		Test test = null;
		boolean status = true;
		

		/* check if data exist */
		if (data == null) {
			response.put("status", "Error");
			response.put("description", "Input is empty.");
			return response.toString();
		}
		
		request = utils.getJSONObject(data);
		if (request == null) {
			response.put("status", "Error");
			response.put("description", "Input is not in json format.");
			return response.toString();
		}
		
		/* get test xml file */
		fileName = (String) request.get("fileName");
		/* check if file name is empty */
		if (utils.isNullOrEmpty(fileName)) {
			response.put("status", "Error");
			response.put("description", "File Name cannot be null.");
			return response.toString();
		} else {
			fileName = utils.strTrim(fileName);
			// Completes a partial extension: "load.xm", "load.x", "load." and "load" all become
			// "load.xml", while a name already ending ".xml" is kept.
			if (fileName.endsWith(".xm"))
				fileName = fileName + "l";
			else if (fileName.endsWith(".x"))
				fileName = fileName + "ml";
			else if (fileName.endsWith("."))
				fileName = fileName + "xml";
			else if (!fileName.endsWith(".xml"))
				fileName = fileName + ".xml";			
		}
		/* if file is not full path, check if it is in the test directory */
		if (!utils.isNullOrEmpty(fileName)) {
			fileName = utils.strTrim(fileName);
			File file = new File(fileName);
			// A name that is not an existing file path is resolved by listing the test directory
			// and matching the name with searchFileFromList. A null match ends the request.
			if (!file.isFile()) {
				getXMLFiles.setDirectoryOrFile(utils.getTestDirectory());
				success = getXMLFiles.execute();
				ArrayList<String> files = getXMLFiles.getFiles();
				fileName = utils.searchFileFromList(fileName, files);
				if (fileName == null) {
					response.put("status", "Error");
					response.put("description", "Test XML file does not exist.");
					return response.toString();
				}
			}
		}
		
		fileName = utils.strTrim(fileName);
		// Built from the resolved name and used later only to take the bare file name for the
		// report.
		File fileNameFile = new File(fileName);
		
		/* get number of executions to run */
		numOfExecutions = (String) request.get("numberOfExecutions");
		/* check if number of executions is empty */
		if (utils.isNullOrEmpty(numOfExecutions)) {
			response.put("status", "Error");
			response.put("description", "Numer of Execution cannot be null.");
			return response.toString();
		}
		numOfExecutions = numOfExecutions.trim();
		
		if (!utils.isNumber(numOfExecutions)) {
			response.put("status", "Error");
			response.put("description", "Numer of Executions Per Thread must be a number.");
			return response.toString();
		}
		// Parsed only after isNumber accepts the trimmed text. Zero and negative counts are
		// rejected just below.
		int numOfExecutionsInt = Integer.parseInt(numOfExecutions);
		if (numOfExecutionsInt <= 0) {
			response.put("status", "Error");
			response.put("description", "Numer of Executions Per Thread is not valid.");
			return response.toString();
		}
		
		/* get number of threads */
		numOfThreads = (String) request.get("numberOfThreads");
		/* check if thread number is empty */
		if (utils.isNullOrEmpty(numOfThreads)) {
			response.put("status", "Error");
			response.put("description", "Number of Threads cannot be null.");
			return response.toString();
		}
		numOfThreads = numOfThreads.trim();
		
		if (!utils.isNumber(numOfThreads)) {
			response.put("status", "Error");
			response.put("description", "Numer of Threads must be a number.");
			return response.toString();
		}
		int numOfThreadsInt = Integer.parseInt(numOfThreads);
		if (numOfThreadsInt <= 0) {
			response.put("status", "Error");
			response.put("description", "Numer of Threads is not valid.");
			return response.toString();
		}
		
		
		/* reading properties */
		propError = utils.checkPropertiesFile();
		// Checked after all request fields are valid and before any parsing; a non-null result is
		// the error text, which is appended to the description.
		if(propError!=null) {
			response.put("status", "Error");
			response.put("description", "Failed to read properties. " + propError);
			return response.toString();
		}
	
		
		/*parse test and create objects*/
		testList = new ArrayList<Test> ();
		test = new Test();
		test.setFileName(fileName);
		parseXML.setFileName(fileName);
		// false selects parsing from the file name set just above; the UI endpoint passes true
		// after setting the XML as a string instead.
		status = parseXML.execute(false);
		if (status) {
			test.setSuccessToParssFile(true);
			test.setXmlTestName(parseXML.getXmlTestName());
			test.setFeature(parseXML.getFeature());
			test.setGlobalParams(parseXML.getGlobalParams());
			test.setStepList(parseXML.getStepList());
			test.setDescription(parseXML.getTestDescription());
			testList.add(test);
			
			// Example: 3 executions and 4 threads give 12 entries. The parsed test is already in
			// the list, so the loop adds 11 more.
			int totalTests = numOfExecutionsInt * numOfThreadsInt;
			
			for (int i=0; i<totalTests-1; i++) {
				Test testObj = new Test();
				// Each extra entry is a new Test filled by clone from the parsed one with a null
				// step name, so no two list entries share a Test object.
				testObj.clone(test, null, 1);
				testList.add(testObj);
			}
		} else {
			response.put("status", "Error");
			response.put("description", "Failed to parse xml test file. Error: "+parseXML.getErrorMessage());
			return response.toString();
		}
			
		/*run the test with multithread*/		
		utils.setCurrentPerformanceTestDirectory(fileName);		
		executeTestsInThreadsForPerformanceTests.execute(testList,numOfThreadsInt,numOfExecutionsInt);
		
		/* generate report */
		reportFileName = fileNameFile.getName();
		// Drops the last four characters, which is the ".xml" suffix ensured above, then appends
		// the counts as the request sent them after trimming. Example: "login.xml" with "10" and
		// "5" gives "login_10_5", but "05" threads would give "login_10_05".
		reportFileName = reportFileName.substring(0,reportFileName.length() - 4) + "_" + numOfExecutions + "_" + numOfThreads;
		generateReport.setTestList(testList);
		status = generateReport.execute(true, reportFileName);
		if (!status) {
			response.put("status", "Error");
			response.put("description", "Failed to generate HTML report. Error: "+generateReport.getErrorMessage());
			return response.toString();
		}
		
		ArrayList<String> idsArray = new ArrayList<String>();
		for (int j=0; j<testList.size(); j++) {
			idsArray.add(testList.get(j).getGlobalParams().get("customerId"));
		}
		
		response.put("status", "Success");
		// The path is read from the generator after its execute call has succeeded.
		response.put("description", "Report: " + generateReport.getFileNameAndPath());
		
		return response.toString();
	}


}

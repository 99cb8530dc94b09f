/*
 * Serves three POST endpoints that let a UI run a test supplied as XML text, generate such a test,
 * and clear that session. runTests validates the JSON body, parses the XML into a Test, then does
 * one of three things: builds a report without running, runs the whole test, or reruns one step of
 * the Test kept from the last full run. Each outcome is written into setters on the shared Utils
 * bean (status, description, results, stored Test) as well as returned as a status/description
 * JSON object. A single-step request only succeeds after an earlier full run has stored its Test;
 * a show-only request or a reset clears it.
 */
package com.velsarex.menu;

import com.velsarex.exe.ExecuteTest;
import com.velsarex.exe.GenerateTest;
import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.report.GenerateReport;
import com.velsarex.utils.Utils;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.util.ArrayList;
import java.util.HashMap;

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
public class RunTestFromUIText {

	private final static Logger logger = LogManager.getLogger(RunTestFromUIText.class);

	@Autowired
	private Utils utils;

	@Autowired
	private GetXMLFiles getXMLFiles;

	@Autowired
	private ParseXMLTest parseXML;

	@Autowired
	private ExecuteTest executeTest;

	@Autowired
	private GenerateTest generateTest;

	@Autowired
	private GenerateReport generateReport;

	// The body is JSON with a required "test" (XML text) and optional "delayInSec",
	// "globalParams", "showTestOnly" (boolean) and "stepName". Calls to this method and
	// generateTests, both synchronized on this controller, do not run at the same time.
	@RequestMapping( value = "/automaticflows/runtestonlinetext", method = RequestMethod.POST,consumes = "application/json",produces = "application/json")
	public synchronized String runTests(@RequestBody String data) {

		StringBuffer localReport = new StringBuffer();
		JSONObject response = new JSONObject();
		JSONObject request  = null;
		String testAsString = null;
		String globalParams = null;
		HashMap<String,String> globalParamsMap = null;
		String stepName = null;
		boolean success = false;
		String delayInSecStr = null;
		int stepNumber = 0;
		
		if (data == null) {
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription("Input is empty.");
			response.put("status","Error");
			response.put("description","Input is empty.");
			return response.toString();
		}
		
		// A null result from getJSONObject is treated as a body that is not JSON.
		request = utils.getJSONObject(data);
		
		if (request == null) {
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription("Input is not in json format.");
			response.put("status","Error");
			response.put("description","Input is not in json format.");
			utils.setRunSingleTestByTextResults(localReport);
			return response.toString();
		}
		
		// Get delay
		delayInSecStr = (String) request.get("delayInSec");
		// The delay is stored as given, without the numeric check that generateTests applies.
		if (!utils.isNullOrEmpty(delayInSecStr) ){
			utils.setDelayInSeconds(delayInSecStr);
		}
		
		// Get Test
		testAsString = (String) request.get("test");
		if (utils.isNullOrEmpty(testAsString)) {
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription("Please populate Test XML file.");
			response.put("status","Error");
			response.put("description","Please populate Test XML file.");
			utils.setRunSingleTestByTextResults(localReport);
			return response.toString();
		} else {
			// The XML text is stored before the host check, so it is kept even when that check
			// fails.
			utils.setRunSingleTestByTextTest(testAsString);
		}
		
		// check if host and port or route exist
		if (utils.isNullOrEmpty(utils.getHostAndPort())) {
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription("Please populate Host and Port or Route.");
			utils.setRunSingleTestByTextResults(localReport);
			response.put("status","Error");
			response.put("description","Please populate Host and Port or Route.");
			return response.toString();
		}

		// Get Global Params 
		globalParams = (String) request.get("globalParams");

		// populate global params if exist 
		if (!utils.isNullOrEmpty(globalParams)) {
			utils.setGlobalParamsForTestByText(globalParams);
			// A null map means the string could not be parsed; by then the raw string has already
			// been stored.
			globalParamsMap = utils.populateMapFromStringParams(globalParams);
			if (globalParamsMap == null) {
				utils.setRunSingleTestByTextStatus("Error");
				utils.setRunSingleTestByTextDescription("Global Param is not in the right format.");
				response.put("status","Error");
				response.put("description","Global Param is not in the right format.");
				return response.toString();
			}
		} else {
			utils.setGlobalParamsForTestByText(null);
		}
		
		// everything is done to this point is verification. 
		// now need to create Test object
		// parse Test XML		
		Test test = new Test();

		// If xml test text exists
		if (!utils.isNullOrEmpty(testAsString)) {
			test.setFileName("Execute from UI By Text");
			parseXML.setTestXMLasString(testAsString);
			success = parseXML.execute(true);
		}

		if (success) {
			test.setSuccessToParssFile(true);
			test.setXmlTestName(parseXML.getXmlTestName());
			test.setFeature(parseXML.getFeature());
			// Request parameters are put after the XML's own, so on a duplicate key the request
			// wins: XML host=a plus request host=b gives host=b.
			if (globalParamsMap != null && !globalParamsMap.isEmpty()) {
				HashMap<String,String> temp = new HashMap<String,String>();
				temp.putAll(parseXML.getGlobalParams());
				temp.putAll(globalParamsMap);
				test.setGlobalParams(temp);
			} else {
				test.setGlobalParams(parseXML.getGlobalParams());	
			}
			
			test.setStepList(parseXML.getStepList());
			test.setDescription(parseXML.getTestDescription());


		} else {
			utils.setRunSingleTestByTextStatus("Error");
			// The stored description carries the parser's message, while the response only says
			// the parse failed.
			utils.setRunSingleTestByTextDescription("Could not parse Test XML. " + parseXML.getErrorMessage());
			utils.setRunSingleTestByTextResults(localReport);
			response.put("status","Error");
			response.put("description","Could not parse Test XML.");
			return response.toString();

		}

		Object showTestObject = request.get("showTestOnly");
		boolean showTestOnly = false;
		if (showTestObject == null) {
			showTestOnly = false;
		}
		else {
			// The value must be a JSON boolean; any other type makes this cast throw
			// ClassCastException.
			showTestOnly = ((Boolean) showTestObject).booleanValue();
		}

		if (showTestOnly) {
			utils.setRunSingleTestByTextShowTestOnly(true);
			
			localReport = generateReport.generateReportForUI(test);
			
			utils.setRunSingleTestByTextStatus("Success");
			utils.setRunSingleTestByTextDescription("Success to generate report.");
			utils.setRunSingleTestByTextResults(localReport);
			utils.setRunSingleTestByTextSingleStepResults(null);
			// Clearing the stored Test means a following single-step request is refused until a
			// full run is done again.
			utils.setRunSingleTestByTextTestObject(null);
			utils.setRunSingleTestByTextStepName(null);
			response.put("status","Success");
			response.put("description","Success to generate report.");
			return response.toString();
			
		} else {

			utils.setRunSingleTestByTextShowTestOnly(false);



			// Get Single step
			stepName = (String) request.get("stepName");
			if (!utils.isNullOrEmpty(stepName)) {
				utils.setRunSingleTestByTextStepName(stepName);
			}
			else {
				utils.setRunSingleTestByTextStepName(null);
			}

			// A step can only be rerun against a Test kept from an earlier full run.
			if (!utils.isNullOrEmpty(stepName) && utils.getRunSingleTestByTextTestObject() == null ){
				utils.setRunSingleTestByTextStatus("Error");
				utils.setRunSingleTestByTextDescription("Cannot run single test before running the TEST XML.");
				utils.setRunSingleTestByTextResults(localReport);
				response.put("status","Error");
				response.put("description","Cannot run single test before running the TEST XML.");
				return response.toString();
			} 

			if(utils.isNullOrEmpty(stepName)) {
				// After execution the Test is stored so later single-step requests can reuse it,
				// and earlier single-step results are cleared.
				executeTest.execute(test);
				
				utils.setRunSingleTestByTextTestObject(test);
				
				localReport = generateReport.generateReportForUI(test);
				
				utils.setRunSingleTestByTextStatus("Success");
				utils.setRunSingleTestByTextDescription("Success to execute the test.");
				utils.setRunSingleTestByTextResults(localReport);
				utils.setRunSingleTestByTextSingleStepResults(null);
				response.put("status","Success");
				response.put("description","Success to execute the test.");
			} else {
				// get step name and step number if exist
				// if step number does not exist consider it is 1
				stepName = stepName.trim();
				// A trailing "#n" picks the n-th step with that name, so "Login#2" gives number 2
				// and name "Login". Without "#", or with a suffix that is not a positive integer,
				// the whole text stays the name with occurrence 1, so "Login#x" looks for a step
				// named "Login#x".
				stepNumber = getStepNumber(stepName);

				if (stepNumber > 0) {
					stepName = getStepName(stepName);
				} 
				else {
					stepNumber = 1;
				}

				// The lookup uses the Test stored by the last full run, not the XML parsed in this
				// request.
				boolean exist = checkStepNameExistInTest (stepName, utils.getRunSingleTestByTextTestObject(), stepNumber);

				if (!exist) {
					utils.setRunSingleTestByTextStatus("Error");
					utils.setRunSingleTestByTextDescription("Step Name to execute does not exist in TEST XML.");
					response.put("status","Error");
					response.put("description","Step Name to execute does not exist in TEST XML.");
					return response.toString();
				} else {
					Test testSingleStep = new Test();
					// The copy is built from the stored Test plus the step name and occurrence;
					// only the copy is passed to execute.
					testSingleStep.clone(utils.getRunSingleTestByTextTestObject(), stepName, stepNumber);

					testSingleStep.setXmlTestName(testSingleStep.getXmlTestName() + " - execute step - "+ stepName + " - only" );

					executeTest.execute(testSingleStep);
					localReport = generateReport.generateReportForUI(testSingleStep);
					utils.setRunSingleTestByTextStatus("Success");
					utils.setRunSingleTestByTextDescription("Success to execute single step.");
					// The step report goes to the single-step results, and the stored full-run
					// results are left unchanged.
					utils.setRunSingleTestByTextSingleStepResults(localReport);
					response.put("status","Success");
					response.put("description","Success to execute the test.");
				}
			}
		}


		return response.toString();
	}
	
	
	// Asks GenerateTest for a test, passing the optional "considerTestParameters" (boolean) and
	// "delayInSec" (numeric). It returns the generated text under "test" and also stores it in
	// Utils as the current test text.
	@RequestMapping( value = "/automaticflows/generateruntestonlinetext", method = RequestMethod.POST,consumes = "application/json",produces = "application/json")
	public synchronized String generateTests(@RequestBody String data) {

		JSONObject response = new JSONObject();
		JSONObject request  = null;
		String delayInSecStr = null;
		boolean success = false;
		
		if (data == null) {
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription("Input is empty.");
			response.put("status","Error");
			response.put("description","Input is empty.");
			return response.toString();
		}
		
		request = utils.getJSONObject(data);
		
		if (request == null) {
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription("Input is not in json format.");
			response.put("status","Error");
			response.put("description","Input is not in json format.");
			utils.setRunSingleTestByTextResults( new StringBuffer());
			return response.toString();
		}
		
		// Get consider test parameters
		Object considerTestParams = request.get("considerTestParameters");
		
		// An absent flag means false; a non-boolean value makes the cast throw.
		if (considerTestParams == null) {
			utils.setRunSingleTestByTextConsiderTestParameters(false);
		} else {
			utils.setRunSingleTestByTextConsiderTestParameters((Boolean) considerTestParams);
		}
		
		
		// Get delay
		delayInSecStr = (String) request.get("delayInSec");
		if (!utils.isNullOrEmpty(delayInSecStr) ){
			// Whitespace is trimmed before the numeric check, so " 5 " is accepted as "5".
			delayInSecStr = delayInSecStr.trim();
			if (!utils.isNumber(delayInSecStr)) {
				utils.setRunSingleTestByTextStatus("Error");
				utils.setRunSingleTestByTextDescription("Delay in seconds must be number.");
				response.put("status","Error");
				response.put("description","Delay in seconds must be number.");
				utils.setRunSingleTestByTextResults( new StringBuffer());
				utils.setDelayInSeconds(delayInSecStr);
				return response.toString();
			}
		}
		else {
			delayInSecStr = null;
		}
		// A missing or empty delay is stored as null, replacing any earlier value.
		utils.setDelayInSeconds(delayInSecStr);
		
		generateTest.setDelay(delayInSecStr);
		generateTest.setConsiderTestParameters(utils.isRunSingleTestByTextConsiderTestParameters());
		success = generateTest.execute();
		
		if (!success) {
		
			utils.setRunSingleTestByTextStatus("Error");
			utils.setRunSingleTestByTextDescription(generateTest.getErrorMessage());
			response.put("status","Error");
			response.put("description",generateTest.getErrorMessage());
			return response.toString();
		}
		
		utils.setRunSingleTestByTextStatus("Success");
		utils.setRunSingleTestByTextDescription("");
		response.put("status","Success");
		response.put("description","");
		response.put("test",generateTest.getResponse());
		utils.setRunSingleTestByTextTest(generateTest.getResponse());
		return response.toString();
	}
	
	
	
	// Resets the run-by-text values in Utils and the delay to empty, false or null. The body is
	// ignored and the reply is an empty JSON object "{}".
	@RequestMapping( value = "/automaticflows/resetruntestonlinetext", method = RequestMethod.POST,consumes = "application/json",produces = "application/json")
	public String resetTests(@RequestBody String data) {

		JSONObject response = new JSONObject();
		
		utils.setRunSingleTestByTextStatus("");
		utils.setRunSingleTestByTextDescription("");
		utils.setRunSingleTestByTextTest("");
		utils.setRunSingleTestByTextResults(null);
		utils.setRunSingleTestByTextTestObject(null);
		utils.setRunSingleTestByTextStepName("");
		utils.setRunSingleTestByTextSingleStepResults(null);
		utils.setRunSingleTestByTextShowTestOnly(false);
		utils.setRunSingleTestByTextConsiderTestParameters(false);
		utils.setDelayInSeconds("");
		
		return response.toString();
	}
	
	
	// Counts case-insensitive name matches in list order and returns true when the stepNumber-th
	// match is reached. For steps [Login, Pay, login] with "login" and number 2, the first match
	// raises the count to 2 and the third step returns true. A null or empty step list gives
	// false.
	private boolean checkStepNameExistInTest(String stepName,Test test,int stepNumber) {
		
		String tmpName = null;
		int matchCount = 1;
		ArrayList<Step> stepList = test.getStepList();
		
		if (stepList == null || stepList.size() == 0) {
			return false;
		}
		
		for (int i = 0; i < stepList.size(); i++) {
			tmpName = stepList.get(i).getName();
			if (stepName.equalsIgnoreCase(tmpName)) {
				if (matchCount == stepNumber) {
					return true;
				}
				matchCount += 1;
			}
		}
		
		return false;
	}
	
	
	// Returns the number after the last "#", or 0 when there is no "#", the suffix does not parse
	// as an int, or it is zero or negative. "a#b#3" gives 3, and "Login#" gives 0 because parsing
	// "" fails.
	private int getStepNumber(String stepName) {
		
		String numStr = null;
		int loc = 0;
		int num = 0;
		
		loc = stepName.lastIndexOf("#");
		if (loc < 0) {
			return 0;
		}
		numStr = stepName.substring(loc+1, stepName.length());
		
		try {
			num = Integer.parseInt(numStr);
		} catch (Exception ex) {
			return 0;
		}
		
		if (num <= 0) {
			return 0;
		}
		
		return num;
	}
	
	
	// The text must contain "#". runTests calls this only after getStepNumber returned a positive
	// number, which guarantees that. "a#b#3" gives "a#b".
	private String getStepName(String stepName) {

		String name = null;
		int loc = 0;
		
		loc = stepName.lastIndexOf("#");
		name = stepName.substring(0, loc);
		
		return name;
	}
	
	
}

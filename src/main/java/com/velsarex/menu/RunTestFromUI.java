/*
 * Two POST endpoints run a single test for a UI. They keep its outcome in setters on Utils:
 * status, description, test file, results, single-step results, step name and the last fully
 * executed Test, and these values persist across requests. runTests validates the input, resolves
 * the XML file, checks host and port, merges global params and parses the test. It then does one
 * of three things: renders the test without running it (showTestOnly), runs the whole test, or
 * reruns one named step from the Test stored by an earlier full run, so a full run must come
 * before any single-step request. Each outcome is written to Utils and to the JSON response.
 * resetTests clears the stored state.
 */
package com.velsarex.menu;

import com.velsarex.exe.ExecuteTest;
import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.report.GenerateReport;
import com.velsarex.utils.Utils;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.io.File;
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
@ComponentScans({ @ComponentScan("com.velsarex.utils"), @ComponentScan("com.velsarex.xml"),
		  @ComponentScan("com.velsarex.exe")})
@RestController
public class RunTestFromUI {
	
    private static final Logger logger = LogManager.getLogger(RunTestFromUI.class);
	
	@Autowired
	private Utils utils;
	
	@Autowired
	private GetXMLFiles getXMLFiles;
	
	@Autowired
	private ParseXMLTest parseXML;
	
	@Autowired
	private ExecuteTest executeTest;
	
	@Autowired
	private GenerateReport generateReport;
	
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/automaticflows/runtestonline", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public synchronized String runTests(@RequestBody String data) {
		
		// Replaced by the report generator's output on each success path.
		StringBuffer report = new StringBuffer();
		JSONObject response = new JSONObject();
		JSONObject request = null;
		String testAsString = null;
		String testXMLFile = null;
		String globalParams = null;
		HashMap<String,String> globalParamsMap = null;
		String stepName = null;
		boolean success = false;
		String excludeStep = null;
        // Stays true unless an exclude step name is given and found nowhere in the test.
        boolean excludeStepExist = true;

		
		/* check if data exist */
		if (data == null) {
			// The stored status and description mirror the response, so later readers of the Utils
			// state see the same outcome as the caller.
			utils.setRunSingleTestStatus("Error");
			utils.setRunSingleTestDescription("Input is empty.");
			response.put("status", "Error");
			response.put("description", "Input is empty.");
			return response.toString();
		}
		
		request = utils.getJSONObject(data);
		
		if (request == null) {
			utils.setRunSingleTestStatus("Error");
			utils.setRunSingleTestDescription("Input is not in json format.");
			response.put("status", "Error");
			response.put("description", "Input is not in json format.");
       	 	utils.setRunSingleTestResults(new StringBuffer());
			return response.toString();
		}
		
		/* get test xml file */
		testXMLFile = (String) request.get("testFile");
		/* check if file name is empty */
		if (utils.isNullOrEmpty(testXMLFile)) {
			utils.setRunSingleTestStatus("Error");
			utils.setRunSingleTestDescription("Please populate Test XML file.");
			response.put("status", "Error");
			response.put("description", "Please populate Test XML file.");
       	 	utils.setRunSingleTestResults(new StringBuffer());
			return response.toString();
		}else {
			// Same extension completion as the performance endpoint, so "login", "login." and
			// "login.x" all become "login.xml".
			if (testXMLFile.endsWith(".xm"))
				testXMLFile = testXMLFile + "l";
			else if (testXMLFile.endsWith(".x"))
				testXMLFile = testXMLFile + "ml";
			else if (testXMLFile.endsWith("."))
				testXMLFile = testXMLFile + "xml";
			else if (!testXMLFile.endsWith(".xml"))
				testXMLFile = testXMLFile + ".xml";			
		}
		
		// Stored as completed, before any directory lookup, so it can differ from the path that is
		// finally parsed.
		utils.setRunSingleTestTestFile(testXMLFile);
		
		/* if file is not full path, check if it is in the test directory */
		if (!utils.isNullOrEmpty(testXMLFile)) {
			testXMLFile = utils.strTrim(testXMLFile);
			File file = new File(testXMLFile);
			if (!file.isFile()) {
				getXMLFiles.setDirectoryOrFile(utils.getTestDirectory());
				success = getXMLFiles.execute();
				ArrayList<String> files = getXMLFiles.getFiles();
				testXMLFile = utils.searchFileFromList(testXMLFile, files);
				if (testXMLFile == null) {
					utils.setRunSingleTestStatus("Error");
					utils.setRunSingleTestDescription("Test XML file does not exist.");
					utils.setRunSingleTestResults(new StringBuffer());
					utils.setRunSingleTestSingleStepResults(new StringBuffer());
					response.put("status", "Error");
					response.put("description", "Test XML file does not exist.");
					return response.toString();
				}
				
			}
		}
			
		/* check if host and port exist */
		if (utils.isNullOrEmpty(utils.getHostAndPort())) {
			utils.setRunSingleTestStatus("Error");
			utils.setRunSingleTestDescription("Please populate Host and Port or Route.");
			utils.setRunSingleTestResults(new StringBuffer());
			response.put("status", "Error");
			response.put("description", "Please populate Host and Port or Route.");
			return response.toString();
		}
		
		
        
        /* get exclude step */
        excludeStep = (String) request.get("excludestep");
        if(excludeStep!= null) {
        	excludeStep = excludeStep.trim();
        }
		
		/* get global param */
		globalParams = (String) request.get("globalParams");
		// The raw string is stored in Utils before its format is checked, so a malformed value is
		// still kept. A null map from the parse means bad format. When no params are sent, the
		// stored value is cleared to null.
		if(!utils.isNullOrEmpty(globalParams)) {
			utils.setGlobalParams(globalParams);
			globalParamsMap = utils.populateMapFromStringParams(globalParams);
			if(globalParamsMap == null) {
				utils.setRunSingleTestStatus("Error");
				utils.setRunSingleTestDescription("Global Param is not in the right format.");
				response.put("status", "Error");
				response.put("description", "Global Param is not in the right format.");
				return response.toString();
			}
		}else {
			utils.setGlobalParams(null);		
		}
		

		Test test = new Test();
		
		if (!utils.isNullOrEmpty(testAsString)) {
			test.setFileName("Execute from UI");
			parseXML.setTestXMLasString(testAsString);
			success = parseXML.execute(true);
		} else {
			test.setFileName(testXMLFile);
			parseXML.setFileName(testXMLFile);
			success = parseXML.execute(false);
		}
		
		if (success) {
			test.setSuccessToParssFile(true);
			test.setXmlTestName(parseXML.getXmlTestName());
			test.setFeature(parseXML.getFeature());
			
			// Request params are put after the XML ones, so they win on equal keys. Example: XML
			// customerId=1 and request customerId=2 give 2. The copy into temp leaves the parser's
			// own map unchanged.
			if(globalParamsMap != null && !globalParamsMap.isEmpty()) {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.putAll(parseXML.getGlobalParams());
				temp.putAll(globalParamsMap);
				test.setGlobalParams(temp);
			}else {
				test.setGlobalParams(parseXML.getGlobalParams());
			}
			test.setStepList(parseXML.getStepList());
			test.setDescription(parseXML.getTestDescription());
			
			// A missing flag means false. A value that is not a JSON boolean, such as the string
			// "true", makes the cast throw.
			Object showTestObject =  request.get("showTestOnly");
			boolean showTestOnly;
			if(showTestObject == null) {
				showTestOnly = false;
			}else {
				showTestOnly = (boolean)showTestObject;
			}
			
			// Renders the parsed test without executing it. It also clears the stored Test, step
			// name and single-step results, so a single-step request made next is rejected until a
			// full run is done.
			if(showTestOnly) {
				utils.setRunSingleTestShowTestOnly(true);
				report = generateReport.generateReportForUI(test);
				utils.setRunSingleTestStatus("Success");
				utils.setRunSingleTestDescription("Success to generate report.");
				utils.setRunSingleTestResults(report);
				utils.setRunSingleTestSingleStepResults(null);
				utils.setRunSingleTestTestObject(null);
				utils.setRunSingleTestStepName(null);
				response.put("status", "Success");
				response.put("description", "Success to generate report.");
				return response.toString();
			}
			
			
			utils.setRunSingleTestShowTestOnly(false);
			stepName = (String) request.get("stepName");
			if(!utils.isNullOrEmpty(stepName)) {
				utils.setRunSingleTestStepName(stepName);
			}else {
				utils.setRunSingleTestStepName(null);
			}
			
			// The stored Test is set only after a full run, so a step name without one is refused.
			if((!utils.isNullOrEmpty(stepName)) && (utils.getRunSingleTestTestObject() == null)) {
				utils.setRunSingleTestStatus("Error");
				utils.setRunSingleTestDescription("Cannot run single test before running the TEST XML.");
				utils.setRunSingleTestResults(new StringBuffer());
				response.put("status", "Error");
				response.put("description", "Cannot run single test before running the TEST XML.");
				return response.toString();
			}
			
			// Full run. A given exclude step must match some step name, ignoring case, and then
			// every matching step is marked skip. Results are cleared before execution, and the
			// executed Test is stored afterwards as the basis for later single-step runs.
			if(utils.isNullOrEmpty(stepName)) {
				//handle exclude step names.
				if(!utils.isNullOrEmpty(excludeStep)) {
					excludeStepExist = checkExcludeStepNameIsValid(test, excludeStep);
					if(!excludeStepExist) {
						utils.setRunSingleTestStatus("Error");
						utils.setRunSingleTestDescription("There is no step name like Exclude Step");
						response.put("status", "Error");
						response.put("description", "There is no step name like Exclude Step");

						return response.toString();
					}else {
						updateStepToskip(test, excludeStep);
					}
				}
				utils.setRunSingleTestResults(null);
				executeTest.execute(test);

				utils.setRunSingleTestTestObject(test);
				report = generateReport.generateReportForUI(test);
				utils.setRunSingleTestStatus("Success");
				utils.setRunSingleTestDescription("Success to execute the test.");
				utils.setRunSingleTestResults(report);
				utils.setRunSingleTestSingleStepResults(null);
				response.put("status", "Success");
				response.put("description", "Success to execute the test.");
			}else {
				
				//check if step name exist;
				stepName= stepName.trim();
				// Checked against the Test stored by the last full run, not against the one parsed
				// in this request. That Test is non-null here because of the check above.
				boolean exist = checkStepNameExistInTest(stepName, utils.getRunSingleTestTestObject());
				if(!exist) {
					utils.setRunSingleTestStatus("Error");
					utils.setRunSingleTestDescription("Step Name to execute does not exist in TEST XML.");
					response.put("status", "Error");
					response.put("description", "Step Name to execute does not exist in TEST XML.");
					return response.toString();
				}
				
				Test testSingleStep = new Test();
				// Unlike the performance path, clone receives the step name. The result is stored
				// as single-step results, so the full-run results stay in place.
				testSingleStep.clone(utils.getRunSingleTestTestObject(), stepName, 1); 
				testSingleStep.setXmlTestName(testSingleStep.getXmlTestName() + " - execute step - " + stepName + " - only");
				executeTest.execute(testSingleStep);
				report = generateReport.generateReportForUI(testSingleStep);
				utils.setRunSingleTestStatus("Success");
				utils.setRunSingleTestDescription("Success to execute single step.");
				utils.setRunSingleTestSingleStepResults(report);
				response.put("status", "Success");
				response.put("description", "Success to execute the test.");
			}
			return response.toString();
			
		} else {
			// Only the stored description carries the parser's error message; the response has the
			// short text alone.
			utils.setRunSingleTestStatus("Error");
			utils.setRunSingleTestDescription("Could not parse Test XML. " + parseXML.getErrorMessage());
			utils.setRunSingleTestResults(new StringBuffer());
		
			response.put("status", "Error");
			response.put("description", "Could not parse Test XML.");
			return response.toString();
		}
	}
	
	@SuppressWarnings("unchecked")
	@RequestMapping(value = "/automaticflows/resetruntestonline", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	public String resetTests(@RequestBody String data) {

		JSONObject response = new JSONObject();

		utils.setRunSingleTestStatus("");
		utils.setRunSingleTestDescription("");
		utils.setRunSingleTestTestFile("");
		utils.setRunSingleTestTestXML("");
		utils.setRunSingleTestResults(null);
		utils.setRunSingleTestTestObject(null);
		utils.setRunSingleTestStepName("");
		utils.setRunSingleTestSingleStepResults(null);
		utils.setRunSingleTestShowTestOnly(false);
		
		return response.toString();
	}
	
	// Case-insensitive linear search over step names; a null or empty step list gives false.
	private boolean checkStepNameExistInTest(String stepName, Test test) {
		Step step = null;
		String tmpName = null;
		ArrayList<Step> stepList = test.getStepList();
		if(stepList == null || stepList.size() == 0) {
			return false;
		}
		
		for(int i=0; i < stepList.size(); i++) {
			step = stepList.get(i);
			tmpName = step.getName();
			if(stepName.equalsIgnoreCase(tmpName)) {
				return true;
			}
		}
				
		return false;
	}
	
	// Same case-insensitive match as checkStepNameExistInTest, but it also returns false for a
	// null Test, and it checks the freshly parsed test.
	private boolean checkExcludeStepNameIsValid(Test test, String excludeStep) {
		if(test == null || test.getStepList() == null || test.getStepList().isEmpty() ) {
			return false;
		}
		for(int i=0; i < test.getStepList().size(); i++) {
			if(excludeStep.equalsIgnoreCase(test.getStepList().get(i).getName())) {
				return true;
			}
		}
		return false;
	}
	// Marks every step whose name matches, ignoring case, so duplicate names are all skipped. It
	// runs only after checkExcludeStepNameIsValid has confirmed a non-empty step list.
	private void updateStepToskip(Test test, String excludeStep) {
		
		for(int i=0; i < test.getStepList().size(); i++) {
			if(excludeStep.equalsIgnoreCase(test.getStepList().get(i).getName())) {
				test.getStepList().get(i).setSkip(true);
			}
		}
	}

}

/*
 * Serves the pages of the /automaticflows web UI. Each handler names a view and copies settings,
 * saved form values or last-run state from the injected beans into the model. Null or empty values
 * become empty strings or fixed defaults, so the views always get a value. Helpers at the end turn
 * the environments setting into JSON objects, and turn the test directory's .xml files, a test's
 * global parameters and its step names into comma-joined strings. runTestFromUI, runTestFromUIText
 * and performanceTests share getFilesListsArray; two of them sort the list before building
 * autocomplete data. The controller keeps no state of its own beyond the two injected beans.
 */
package com.velsarex.menu;

import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.utils.CreateStepManuallyParameters;
import com.velsarex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * Each handler only reads and formats state; the runs, saves and setting changes that fill that
 * state happen outside this class.
 */
@Controller
public class Menu{
	
	/**
	 * Source of configuration (host, directories, environments) and of the stored results of the
	 * last single-test runs that the run pages show again.
	 */
	@Autowired
	private Utils utils;
	
	/**
	 * Holds the values of the manual step form. createStep reads it and writes defaults back into
	 * any empty field, so later readers of the same bean see those defaults instead of null.
	 */
	@Autowired
	private CreateStepManuallyParameters createStepManuallyParameters;
	
	@RequestMapping(value = "/automaticflows/home")
	  public ModelAndView home() {
		ModelAndView modelAndView = new ModelAndView("home");
		return modelAndView;			
	  }
	/**
	 * Shows the current environment settings plus the configured environments as JSON text for the
	 * page to render as a table.
	 */
	@RequestMapping(value = "/automaticflows/environmentsetup")
	  public ModelAndView environmentSetup() {
		ModelAndView modelAndView = new ModelAndView("environmentsetup");		
		JSONArray environmentsArray = null;	
		JSONArray headlineArray = new JSONArray();
		JSONObject headline = new JSONObject();
		modelAndView.addObject("currenthostandport",utils.getHostAndPort());
		modelAndView.addObject("currentenvname",utils.getEnvName());
		modelAndView.addObject("currenttestdirectory",utils.getTestDirectory());
		modelAndView.addObject("currentreportdirectory",utils.getReportDirectory());
		modelAndView.addObject("currentreportname",utils.getReportName());		
		// Pages without a pending expiration still get the key, set to an empty string, so the
		// view can test for empty rather than for absence.
		if(utils.showExpirationMessage()){
			modelAndView.addObject("currentexpirationmsg","The free version will be expired soon, please download new version from www.testsuite-download.example");			
		}else modelAndView.addObject("currentexpirationmsg","");
		
		// getEnvironmentsArray always returns an array (empty when nothing is configured), so
		// toString on the next line yields at least "[]".
		environmentsArray = getEnvironmentsArray();							
		modelAndView.addObject("environmentsArray",environmentsArray.toString());	
		
		// The header row is only sent when at least one environment parsed; otherwise
		// environmentsHeadlineArray is "[]" and the page gets no table header.
		if((environmentsArray != null) && (!environmentsArray.isEmpty())){				
			headline.put("nameheader", "Name");
			headline.put("serverheader", "Server");
			headlineArray.add(headline);
		}
		modelAndView.addObject("environmentsHeadlineArray",headlineArray.toString());
		
		return modelAndView;			
	  }		
	@RequestMapping(value = "/automaticflows/testexample")
	  public ModelAndView testExample() {
		ModelAndView modelAndView = new ModelAndView("testexample");
		return modelAndView;			
	  }	
	
	/**
	 * Refills the manual step form from the saved parameters. Each empty text field is written
	 * back into the bean as "" and each empty selector field as its fixed default before it is
	 * added to the model.
	 */
	@RequestMapping(value = "/automaticflows/createstepmanual")
	  public ModelAndView createStep(Map<String, Object> model) {
		ModelAndView modelAndView = new ModelAndView("createstepmanual");
		if(utils.isNullOrEmpty(createStepManuallyParameters.getStepName())){
			createStepManuallyParameters.setStepName("");
		}
		modelAndView.addObject("savedStepName",createStepManuallyParameters.getStepName());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getDescription())){
			createStepManuallyParameters.setDescription("");
		}
		modelAndView.addObject("savedStepDescription",createStepManuallyParameters.getDescription());
		// Type, protocol and response object type default to "0" and continue-in-failure defaults
		// to "1". The page receives these literal strings, not numbers.
		if(utils.isNullOrEmpty(createStepManuallyParameters.getType())){
			createStepManuallyParameters.setType("0");
		}
		modelAndView.addObject("savedType",createStepManuallyParameters.getType());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getProtocol())){
			createStepManuallyParameters.setProtocol("0");
		}
		modelAndView.addObject("savedProtocol",createStepManuallyParameters.getProtocol());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getUrl())){
			createStepManuallyParameters.setUrl("");
		}
		modelAndView.addObject("savedUrl",createStepManuallyParameters.getUrl());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getHeaders())){
			createStepManuallyParameters.setHeaders("");
		}
		modelAndView.addObject("savedHeaders",createStepManuallyParameters.getHeaders());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getParams())){
			createStepManuallyParameters.setParams("");
		}
		modelAndView.addObject("savedParams",createStepManuallyParameters.getParams());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getRequest())){
			createStepManuallyParameters.setRequest("");
		}
		modelAndView.addObject("savedRequest",createStepManuallyParameters.getRequest());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getResponseStatus())){
			createStepManuallyParameters.setResponseStatus("");
		}
		modelAndView.addObject("savedResponseStatus",createStepManuallyParameters.getResponseStatus());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getContinueInFailure())){
			createStepManuallyParameters.setContinueInFailure("1");
		}
		modelAndView.addObject("savedContInFailure",createStepManuallyParameters.getContinueInFailure());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getResponseObjectType())){
			createStepManuallyParameters.setResponseObjectType("0");
		}
		modelAndView.addObject("savedResponseObjectType",createStepManuallyParameters.getResponseObjectType());
		// Boolean flags go to the view as the strings "true" or "false" rather than as booleans.
		if(createStepManuallyParameters.isGenerateEmptyResponse()){
			modelAndView.addObject("savedEmptyResponseList","true");
		}else modelAndView.addObject("savedEmptyResponseList","false");
		if(createStepManuallyParameters.isGenerateEmptyValidation()){
			modelAndView.addObject("savedEmptyValidationsList","true");
		}else modelAndView.addObject("savedEmptyValidationsList","false");				
		if(createStepManuallyParameters.isAddTestElement()){
			modelAndView.addObject("savedAddTestElement","true");
		}else modelAndView.addObject("savedAddTestElement","false");
		if(utils.isNullOrEmpty(createStepManuallyParameters.getTestName())){
			createStepManuallyParameters.setTestName("");
		}
		modelAndView.addObject("savedTestName",createStepManuallyParameters.getTestName());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getTestFeature())){
			createStepManuallyParameters.setTestFeature("");
		}
		modelAndView.addObject("savedTestFeature",createStepManuallyParameters.getTestFeature());
		if(utils.isNullOrEmpty(createStepManuallyParameters.getTestDescription())){
			createStepManuallyParameters.setTestDescription("");
		}
		modelAndView.addObject("savedTestDescription",createStepManuallyParameters.getTestDescription());		
		if(utils.showExpirationMessage()){
			modelAndView.addObject("currentexpirationmsg","The free version will be expired soon, please download new version from www.testsuite-download.example");			
		}else modelAndView.addObject("currentexpirationmsg","");			

		return modelAndView;			
	}
	@RequestMapping(value = "/automaticflows/createtestfromyaml")
	  public ModelAndView createTestFromYaml(Map<String, Object> model) {
		ModelAndView modelAndView = new ModelAndView("createtestfromyaml");
		if(utils.showExpirationMessage()){
			modelAndView.addObject("currentexpirationmsg","The free version will be expired soon, please download new version from www.testsuite-download.example");			
		}else modelAndView.addObject("currentexpirationmsg","");							
		return modelAndView;			
	  }		
	@RequestMapping(value = "/automaticflows/createstepfromcode")
	  public String createStepFromCode(Map<String, Object> model) {
	    
	    return "createstepfromcode";			
	  }
	
	/**
	 * validateTests and runTests build the same model: the test directory, or "" when unset, plus
	 * the expiration message.
	 */
	@RequestMapping(value = "/automaticflows/validatetests")
	  public ModelAndView validateTests(Map<String, Object> model) {
	    ModelAndView modelAndView = new ModelAndView("validatetests");
	    if(!utils.isNullOrEmpty(utils.getTestDirectory())){
	    	modelAndView.addObject("currenttestdirectory",utils.getTestDirectory());
	    }else modelAndView.addObject("currenttestdirectory","");
	    if(utils.showExpirationMessage()){
			 modelAndView.addObject("currentexpirationmsg","The free version will be expired soon, please download new version from www.testsuite-download.example");			
		 }else modelAndView.addObject("currentexpirationmsg","");		
	    return modelAndView;			
	  }
	
	@RequestMapping(value = "/automaticflows/runtests")
	  public ModelAndView runTests(Map<String, Object> model) {
	    ModelAndView modelAndView = new ModelAndView("runtests");
	    if(!utils.isNullOrEmpty(utils.getTestDirectory())){
	    	modelAndView.addObject("currenttestdirectory",utils.getTestDirectory());
	    }else modelAndView.addObject("currenttestdirectory","");
	    if(utils.showExpirationMessage()){
			 modelAndView.addObject("currentexpirationmsg","The free version will be expired soon, please download new version from www.testsuite-download.example");			
		 }else modelAndView.addObject("currentexpirationmsg","");		
	    return modelAndView;			
	  }
	/**
	 * Rebuilds the page for running one test from a file, using the status, test text, results and
	 * test object stored by the last run. The view also gets file and autocomplete lists built
	 * from the test directory.
	 */
	@RequestMapping(value = "/automaticflows/runtestfromui")
	  public ModelAndView runTestFromUI(Map<String, Object> model) {
	    ModelAndView modelAndView = new ModelAndView("runtestfromui");
	    ArrayList<String> filesListsArray = null;
	    String fileListInTable = null;
	    String fileListForAutoComplete = null;
	    String parametersForAutoComplete = null;
	    String stepNamesForAutoComplete = null;
	    if(utils.showExpirationMessage()){
			 modelAndView.addObject("currentexpirationmsg","The free version will be expired soon, please download new version from www.testsuite-download.example");			
		 }else modelAndView.addObject("currentexpirationmsg","");
	    if(utils.isNullOrEmpty(utils.getRunSingleTestStatus())){
			modelAndView.addObject("status","");	    		
	    }else modelAndView.addObject("status",utils.getRunSingleTestStatus());
	    if(utils.isNullOrEmpty(utils.getRunSingleTestDescription())){
			modelAndView.addObject("description","");	    		
	    }else modelAndView.addObject("description",utils.getRunSingleTestDescription());
	    if(utils.isNullOrEmpty(utils.getRunSingleTestTestXML())){
			modelAndView.addObject("test","");	    		
	    }else {
	    	
	    	// Each "\n" in the stored test text becomes the platform line separator; on a system
	    	// whose separator is "\r\n", "a\nb" becomes "a\r\nb".
	    	String str = utils.getRunSingleTestTestXML();	    	
	    	str = str.replace("\n", System.getProperty("line.separator"));
	    	
		    modelAndView.addObject("test",str);
	    }   
	    if(utils.isNullOrEmpty(utils.getRunSingleTestStepName())){
			modelAndView.addObject("stepname","");	    		
	    }else modelAndView.addObject("stepname",utils.getRunSingleTestStepName());  
	    // Results objects may be null or may render as empty; both cases send "" so the page shows
	    // no results block.
	    if((utils.getRunSingleTestResults() == null) || (utils.isNullOrEmpty(utils.getRunSingleTestResults().toString()))){
			modelAndView.addObject("resultsHTML","");	    		
	    }else modelAndView.addObject("resultsHTML",utils.getRunSingleTestResults().toString());
	    if((utils.getRunSingleTestSingleStepResults() == null) || (utils.isNullOrEmpty(utils.getRunSingleTestSingleStepResults().toString()))){
			modelAndView.addObject("resultsHTMLSingleStep","");	    		
	    }else modelAndView.addObject("resultsHTMLSingleStep",utils.getRunSingleTestSingleStepResults().toString());
	    if(utils.isNullOrEmpty(utils.getRunSingleTestTestFile())){
			modelAndView.addObject("testfile","");	    		
	    }else {
	    	// Backslashes are doubled so the path stays intact when placed inside a quoted script
	    	// string; C:\tests\a.xml becomes C:\\tests\\a.xml.
	    	String fileNameAndPath = utils.getRunSingleTestTestFile().replace("\\", "\\\\");
		    modelAndView.addObject("testfile",fileNameAndPath);
	    }
	    if(utils.isNullOrEmpty(utils.getGlobalParams())){
			modelAndView.addObject("globalparams","");	    		
	    }else modelAndView.addObject("globalparams",utils.getGlobalParams());
	    if(utils.isRunSingleTestShowTestOnly()){
			modelAndView.addObject("showtestonly","true");	    		
	    }else modelAndView.addObject("showtestonly","false");
		// The table string is built before sorting, so it keeps the order File.listFiles returned.
		// Only the autocomplete list below is alphabetical.
		filesListsArray = getFilesListsArray();
		fileListInTable = getFilesListInTable(filesListsArray);
		modelAndView.addObject("filestable",fileListInTable);
		if(filesListsArray != null &&  filesListsArray.size() > 0){
			Collections.sort(filesListsArray);
		}
		// The helper output is wrapped in brackets to form an array literal. For files a.xml and
		// b.xml the value is ["a.xml","b.xml"], and a null or empty list gives [].
		fileListForAutoComplete = getFilesListToAutoComplete(filesListsArray);
		modelAndView.addObject("filestabletoautocomplete","[" + fileListForAutoComplete + "]");
		// Both parameter and step-name suggestions come from the test object stored by the last
		// run. With no stored test they become "[]".
		parametersForAutoComplete = getParametersForAutoComplete(utils.getRunSingleTestTestObject());
		modelAndView.addObject("parameterstabletoautocomplete","[" + parametersForAutoComplete + "]");
		stepNamesForAutoComplete = getStepNamesForAutoComplete(utils.getRunSingleTestTestObject());
		modelAndView.addObject("stepnamestoautocomplete","[" + stepNamesForAutoComplete + "]");
		
	     
	    return modelAndView;			
	  }
	/**
	 * Same idea as runTestFromUI, but for a test pasted as text. It reads the separate ByText
	 * state in Utils and also carries the delay and the consider-test-parameters flag.
	 */
	@RequestMapping(value = "/automaticflows/runtestfromuitext")
	  public ModelAndView runTestFromUIText(Map<String, Object> model) {
	    ModelAndView modelAndView = new ModelAndView("runtestfromuitext");
	    ArrayList<String> filesListsArray = null;
	    String fileListInTable = null;
	    if(utils.isNullOrEmpty(utils.getRunSingleTestByTextStatus())){
			modelAndView.addObject("status","");	    		
	    }else modelAndView.addObject("status",utils.getRunSingleTestByTextStatus());
	    if(utils.isNullOrEmpty(utils.getRunSingleTestByTextDescription())){
			modelAndView.addObject("description","");	    		
	    }else modelAndView.addObject("description",utils.getRunSingleTestByTextDescription());
	    if(utils.isNullOrEmpty(utils.getRunSingleTestByTextTest())){
			modelAndView.addObject("test","");	    		
	    }else {	    	
	    	// escape backslashes, quotes and newlines so the test text can be embedded in a script string
	    	String str = utils.getRunSingleTestByTextTest();
	    	// Backslashes must be escaped first. If quotes were escaped first, the backslash added
	    	// before each quote would then be doubled as well, and a"b would end up as a\\"b
	    	// instead of a\"b.
	    	str = str.replace("\\", "\\\\");
	    	str  = str.replace("\"", "\\\"");
	    	str = str.replace("\n", "\\n");
		    modelAndView.addObject("test",str);
	    }   
	    if(utils.isNullOrEmpty(utils.getRunSingleTestByTextStepName())){
			modelAndView.addObject("stepname","");	    		
	    }else modelAndView.addObject("stepname",utils.getRunSingleTestByTextStepName());  
	    if((utils.getRunSingleTestByTextResults() == null) || (utils.isNullOrEmpty(utils.getRunSingleTestByTextResults().toString()))){
			modelAndView.addObject("resultsHTML","");	    		
	    }else modelAndView.addObject("resultsHTML",utils.getRunSingleTestByTextResults().toString());
	    if((utils.getRunSingleTestByTextSingleStepResults() == null) || (utils.isNullOrEmpty(utils.getRunSingleTestByTextSingleStepResults().toString()))){
			modelAndView.addObject("resultsHTMLSingleStep","");	    		
	    }else modelAndView.addObject("resultsHTMLSingleStep",utils.getRunSingleTestByTextSingleStepResults().toString());			    
	    if(utils.isNullOrEmpty(utils.getGlobalParamsForTestByText())){
			modelAndView.addObject("globalparams","");	    		
	    }else modelAndView.addObject("globalparams",utils.getGlobalParamsForTestByText());
	    if(utils.isRunSingleTestByTextShowTestOnly()){
			modelAndView.addObject("showtestonly","true");	    		
	    }else modelAndView.addObject("showtestonly","false");
	    // The delay is passed as whatever string Utils holds; it is not parsed or checked as a
	    // number here.
	    if(utils.isNullOrEmpty(utils.getDelayInSeconds())){
			modelAndView.addObject("delayinsec","");	    		
	    }else modelAndView.addObject("delayinsec",utils.getDelayInSeconds());
	    if(utils.isRunSingleTestByTextConsiderTestParameters()){
			modelAndView.addObject("considertestparameters","true");	    		
	    }else modelAndView.addObject("considertestparameters","false");
	    // This page gets only the comma-joined table string, with no sorting and no autocomplete
	    // list.
	    filesListsArray = getFilesListsArray();
		fileListInTable = getFilesListInTable(filesListsArray);
		modelAndView.addObject("filestable",fileListInTable);
	     
	    return modelAndView;			
	  }
	
	/**
	 * Performance page: the displayed directory comes from getCurrentPerformanceTestDirectory,
	 * while the file list comes from getFilesListsArray, which reads getTestDirectory.
	 */
	@RequestMapping(value = "/automaticflows/performancetests")
	  public ModelAndView performanceTests(Map<String, Object> model) {
	    ModelAndView modelAndView = new ModelAndView("performancetests");
	    ArrayList<String> filesListsArray = null;
	    String fileListInTable = null;
	    String fileListForAutoComplete = null;
	    if(utils.isNullOrEmpty(utils.getCurrentPerformanceTestDirectory())){
			modelAndView.addObject("currenttestdirectory","");	    		
	    }else modelAndView.addObject("currenttestdirectory",utils.getCurrentPerformanceTestDirectory());
	     filesListsArray = getFilesListsArray();
	     fileListInTable = getFilesListInTable(filesListsArray);
	     modelAndView.addObject("filestable",fileListInTable);
	     if(filesListsArray != null &&  filesListsArray.size() > 0){
			Collections.sort(filesListsArray);
		 }
	     fileListForAutoComplete = getFilesListToAutoComplete(filesListsArray);
	     modelAndView.addObject("filestabletoautocomplete","[" + fileListForAutoComplete + "]");
	    return modelAndView;			
	  }
	
	
	  @RequestMapping(value = "/automaticflows/test")
	  public String welcome(Map<String, Object> model) {
	    
	    return "test";			
	  }
	   @RequestMapping(value = "/automaticflows/searchsteps")
	  public ModelAndView search(Map<String, Object> model) {
		 ModelAndView modelAndView = new ModelAndView("searchsteps");
	    return modelAndView;			
	  }
	  
	  /**
	   * Parses the environments setting, written as name,server pairs separated by semicolons,
	   * into JSON objects with "name" and "server" keys. An unset setting gives an empty array.
	   */
	  protected JSONArray getEnvironmentsArray(){
		  JSONArray envsArray = new JSONArray();
		  JSONObject env = null;
		  String environments = utils.getEnvironments();
		  if(utils.isNullOrEmpty(environments)){
			  return envsArray;
		  }
		  // format: name,server;name,server;...
		  String[] envsStrArray = environments.split(";");
		  // String.split drops trailing empty parts, so a setting made only of semicolons such as
		  // ";;" yields a zero-length array and returns an empty result.
		  if((envsStrArray != null) && (envsStrArray.length != 0)){
			  for(int i = 0; i < envsStrArray.length; i++){
				  String[] envArray = envsStrArray[i].split(",");
				  // Only entries with exactly two non-empty parts are kept.
				  // "dev,host1:8080;bad;qa,host2" gives two objects; "bad" and "x,y,z" are skipped
				  // without an error.
				  if((envArray != null) && (envArray.length == 2) && (!utils.isNullOrEmpty(envArray[0])) && (!utils.isNullOrEmpty(envArray[1]))){
					  env = new JSONObject();
					  env.put("name", envArray[0]);
					  env.put("server", envArray[1]); 
					  envsArray.add(env);
				  }
			  }
			  return envsArray;
		  }else return envsArray;
	  }
	  /**
	   * Joins the names with ", " for display. ["a.xml","b.xml"] gives "a.xml, b.xml", and a null
	   * or empty list gives "".
	   */
	  protected String getFilesListInTable(ArrayList<String> filesListArray){
			StringBuffer strBuffer = new StringBuffer("");
			if((filesListArray == null) || (filesListArray.isEmpty())){
				return strBuffer.toString();			
			}else{
				for(int i = 0; i < filesListArray.size(); i++){
					// The last element gets no trailing separator, so no trimming is needed
					// afterwards.
					if(i == filesListArray.size() - 1){
						strBuffer.append(filesListArray.get(i));
					}else strBuffer.append(filesListArray.get(i) + ", ");
				}			
			}
			return strBuffer.toString();
		}
	  /**
	   * Wraps each name in double quotes and separates them with commas and no spaces; the caller
	   * adds the brackets. Quotes inside a name are not escaped.
	   */
	  protected String getFilesListToAutoComplete(ArrayList<String> filesListArray){
		  StringBuffer strBuffer = new StringBuffer();
			if((filesListArray == null) || (filesListArray.isEmpty())){
				return strBuffer.toString();			
			}else{
				for(int i = 0; i < filesListArray.size(); i++){
					if(i == filesListArray.size() - 1){
						strBuffer.append("\"" + filesListArray.get(i) + "\"");
					}else strBuffer.append("\"" + filesListArray.get(i) + "\"" + ",");
				}			
			}
			return strBuffer.toString(); 
	  }
	  /**
	   * Builds quoted key=value suggestions from the test's global parameters, in the map's
	   * iteration order. A null test, a null map or an empty map gives "".
	   */
	  protected String getParametersForAutoComplete(Test test){
		  StringBuffer strBuffer = new StringBuffer();
		  
		  if((test == null) ||  (test.getGlobalParams() == null) || (test.getGlobalParams().size() == 0)){
			  return strBuffer.toString();
		  }
		  String value = null;
		  String key = null;
		  for(Map.Entry<String,String> me: test.getGlobalParams().entrySet()){
			  value = me.getValue();
			  key = me.getKey();
			  // Pairs with a null key or value, or with a value of 50 or more characters, are left
			  // out, so {env=qa, blob=<60 chars>} yields only "env=qa".
			  if((value != null) && (key != null) && value.length() < 50){
				  strBuffer.append("\"" + key + "=" + value + "\",");
			  }
		  }
		  if(strBuffer.toString().isEmpty()){
			  return strBuffer.toString();
		  }else{
			  // Every appended entry ends with a comma, so the last character is cut.
			  // "\"env=qa\"," becomes "\"env=qa\"".
			  return strBuffer.toString().substring(0,strBuffer.toString().length() - 1);
		  }
	  }
	  /**
	   * Lists the names of the stored test's successful steps as quoted, comma-separated,
	   * lowercased strings. Each distinct name appears once, in step order.
	   */
	  protected String getStepNamesForAutoComplete(Test test){
		  StringBuffer strBuffer = new StringBuffer();
		  String stepName = null;
		  Step step = null;
		  HashMap<String,String> stepNames = null;
		  if((test == null) || (test.getStepList() == null) || (test.getStepList().isEmpty())){
			  return strBuffer.toString();
		  }else{
			  stepNames = new HashMap<String,String>();
			  for(int i = 0; i < test.getStepList().size(); i++){
				  step = test.getStepList().get(i);
				  // Steps whose isSuccess is false give no suggestion, so a step that only ever
				  // failed never shows up.
				  if(step.isSuccess()){
					  stepName = step.getName();
					  // The map only tracks names already seen. Duplicates are found
					  // case-sensitively, before lowercasing, so "Login" and "login" both survive
					  // and both show up as "login".
					  if(stepNames.get(stepName) == null){
						  stepNames.put(stepName, stepName);
						  strBuffer.append("\"" + stepName + "\"" + ",");
					  }
				  }
			  }
		  }
		  if(strBuffer.toString().isEmpty()){
			  return strBuffer.toString();
		  }else{
			  // The whole buffer is lowercased and then the trailing comma is removed, using the
			  // length of the original buffer.
			  String lowerCase = strBuffer.toString().toLowerCase();
			  return lowerCase.substring(0,strBuffer.toString().length() - 1);
		  }
	  }
	  /**
	   * Collects the names, without paths, of the regular files directly inside the test directory
	   * whose names end in ".xml". The check is case-sensitive, so "A.XML" is skipped, and
	   * subfolders are not searched.
	   */
	  protected ArrayList<String> getFilesListsArray(){
			ArrayList<String> filesListsArray = null;
			   if(!utils.isNullOrEmpty(utils.getTestDirectory())){
				   File folder = new File(utils.getTestDirectory());
				   File[] listOfFiles = folder.listFiles(); 
				   // Returns null when no directory is set, when listFiles returns null (the path
				   // is missing or not a directory) or when the folder is empty. A folder with no
				   // .xml files instead gives an empty list, and callers handle both.
				   if((listOfFiles != null) && (listOfFiles.length > 0)){
					   filesListsArray =  new ArrayList();
					   for(int i = 0; i < listOfFiles.length; i++){
						   if(listOfFiles[i].isFile() && (listOfFiles[i].getName().endsWith(".xml"))){
							   filesListsArray.add(listOfFiles[i].getName());
						   }
					   }
				   }
			   }return filesListsArray;
		}
}

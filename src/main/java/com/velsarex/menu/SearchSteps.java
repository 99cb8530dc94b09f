/*
 * Searches the steps of all XML tests in the configured test directory for a UI query. The POST
 * handler validates "steptype" (rest, kafka or delay) and fills a SearchObject from up to six
 * optional criteria. It then parses each XML file found by GetXMLFiles into a Test, lets
 * SearchStepsService match them, and turns the matches into a plain-text list placed in the
 * reply's description. Files that fail to parse are still passed on, carrying their parse error.
 */
package com.velsarex.menu;

import com.velsarex.obj.SearchObject;
import com.velsarex.obj.SearchResults;
import com.velsarex.obj.Test;
import com.velsarex.search.SearchStepsService;
import com.velsarex.utils.Utils;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.util.ArrayList;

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
public class SearchSteps {

	private final static Logger logger = LogManager.getLogger(SearchSteps.class);
	
	@Autowired
	private Utils utils;
	
	@Autowired
	private GetXMLFiles getXMLFiles;
	
	@Autowired
	private ParseXMLTest parseXML;
	
	@Autowired
	private SearchStepsService searchStepsService;
	
	
	@RequestMapping( value = "/automaticflows/searchsteps", method = RequestMethod.POST,consumes = "application/json",produces = "application/json")
	public synchronized String searchSteps(@RequestBody String data) {
		
		JSONObject response = new JSONObject();
		JSONObject request  = null;
		String stepType = null;
		String testDirectory = null;
		boolean status = false;
		SearchObject searchObject = new SearchObject();
		ArrayList<String> filesList = null;
		ArrayList<Test> testList = null;
		ArrayList<SearchResults> searchResultList = null;
		StringBuffer strBuffer = null;
		
		request = utils.getJSONObject(data);
		
		if (request == null) {
			response.put("status","Error");
			response.put("description","Step Type must be populated.");
			return response.toString();
		}

		stepType = (String) request.get("steptype");
		stepType = utils.strTrim(stepType);
		
		if (utils.isNullOrEmpty(stepType) ) {
			response.put("status","Error");
			response.put("description","Step Type must be populated.");
			return response.toString();
		}
		
		// The comparison ignores case, so "REST" passes, and the value is stored as the caller
		// wrote it.
		if (! stepType.equalsIgnoreCase("rest") && ! stepType.equalsIgnoreCase("kafka") && ! stepType.equalsIgnoreCase("delay")) {
			response.put("status","Error");
			response.put("description","Step Type must be rest/kafka/delay only.");
			return response.toString();
		}
		
		searchObject.setStepType(stepType);
		
		status = populateSearchObject(request, searchObject);
		
		// Only rest searches need a criterion; kafka and delay searches may run with the step type
		// alone.
		if (!status && "rest".equalsIgnoreCase(stepType)) {
			response.put("status","Error");
			response.put("description","At least one search criteria should be populated.");
			return response.toString();
		}
		
		// The directory comes from the Utils configuration, not from the request.
		testDirectory = utils.getTestDirectory();
		if (utils.isNullOrEmpty(testDirectory)) {
			response.put("status","Error");
			response.put("description","Test directory cannot be empty. Please update it on Environment Setup.");
			return response.toString();
		}
		
		getXMLFiles.setDirectoryOrFile(testDirectory);
		status = getXMLFiles.execute();
		if (!status) {
			response.put("status","Error");
			response.put("description",getXMLFiles.getErrorMessage());
			return response.toString();
		}
		
		filesList = getXMLFiles.getFiles();
		
		if (filesList == null || filesList.size() == 0) {
			response.put("status","Error");
			response.put("description","No files found.");
			return response.toString();
		}
		
		testList = new ArrayList<Test>();
		
		// One Test is built per file, in the order GetXMLFiles returned them. The parser bean is
		// reused, so each file's values are read right after its own execute call.
		for (String fileName : filesList) {
			Test test = new Test();
			test.setFileName(fileName);
			parseXML.setFileName(fileName);
			status = parseXML.execute(false);
			if (status) {
				test.setSuccessToParssFile(true);
				test.setXmlTestName(parseXML.getXmlTestName());
				test.setFeature(parseXML.getFeature());
				test.setGlobalParams(parseXML.getGlobalParams());
				test.setStepList(parseXML.getStepList());
				test.setDescription(parseXML.getTestDescription());
			} else {
				// A failed parse keeps whatever feature and description the parser reports along
				// with its error, and the Test is still added to the list.
				test.setSuccessToParssFile(false);
				test.setErrorParseFile(parseXML.getErrorMessage());
				test.setFeature(parseXML.getFeature());
				test.setDescription(parseXML.getTestDescription());
			}
			
			testList.add(test);
		}
		
		searchResultList  = searchStepsService.execute(testList, searchObject);
		
		strBuffer = getResponseAsStringBuffer(searchResultList);
		
		response.put("status","Success");
		// An empty match list still yields status Success, with "No steps found." as the
		// description.
		response.put("description",strBuffer.toString());
		
		return response.toString();
	}

	
	// Writes two lines per result, with a blank line between results but not after the last. With
	// matches (a.xml, s1) and (b.xml, s2) the text is "File: a.xml.", "Step Name: s1.", a blank
	// line, "File: b.xml.", "Step Name: s2.", joined by the platform line separator.
	protected StringBuffer  getResponseAsStringBuffer(ArrayList<SearchResults> searchResultsList) {
		
		StringBuffer response = new StringBuffer();
		int i = 1;
		
		if (searchResultsList == null || searchResultsList.size() == 0)  {
			response.append("No steps found.");
			return response;
		}
		
		for(SearchResults searchResults: searchResultsList) {
			response.append("File: " +  searchResults.getTestXML() + ".");
			response.append(System.getProperty("line.separator"));
			response.append("Step Name: " + searchResults.getStepName() + ".");
			
			if (i < searchResultsList.size()) {
				response.append(System.getProperty("line.separator"));
				response.append(System.getProperty("line.separator"));
			}
			i += 1;
		}
		
		return response;
	}
	
	// Copies each of stepname, serviceurl, headerparameter, headervalue, queryparameter and
	// queryvalue into the SearchObject when it is non-empty after strTrim. It returns true if at
	// least one was set; fields left empty are not set on the SearchObject.
	protected boolean populateSearchObject(JSONObject request, SearchObject searchObject) {
		
		boolean isValid = false;
		String stepName = null;
		String serviceURL =  null;
		String headerParameter = null;
		String headerValue = null;
		String queryParameter = null;
		String queryValue = null;
		
		stepName = (String) request.get("stepname");
		stepName = utils.strTrim(stepName);
		if (!utils.isNullOrEmpty(stepName)) {
			searchObject.setStepName(stepName);
			isValid = true;
		}
		
		serviceURL = (String) request.get("serviceurl");
		serviceURL =  utils.strTrim(serviceURL);
		if (!utils.isNullOrEmpty(serviceURL)) {
			searchObject.setServiceURL(serviceURL);
			isValid = true;
		}
		
		headerParameter = (String) request.get("headerparameter");
		headerParameter = utils.strTrim(headerParameter);
		if (!utils.isNullOrEmpty(headerParameter)) {
			searchObject.setHeaderParameter(headerParameter);
			isValid = true;
		}
		
		headerValue = (String) request.get("headervalue");
		headerValue = utils.strTrim(headerValue);
		if (!utils.isNullOrEmpty(headerValue)) {
			searchObject.setHeaderValue(headerValue);
			isValid = true;
		}
		
		queryParameter = (String) request.get("queryparameter");
		queryParameter =  utils.strTrim(queryParameter);
		if (!utils.isNullOrEmpty(queryParameter)) {
			searchObject.setQueryParameter(queryParameter);
			isValid = true;
		}
		
		queryValue = (String) request.get("queryvalue");
		queryValue = utils.strTrim(queryValue);
		if (!utils.isNullOrEmpty(queryValue)) {
			searchObject.setQueryValue(queryValue);
			isValid = true;
		}
		
		return isValid;
	}
}

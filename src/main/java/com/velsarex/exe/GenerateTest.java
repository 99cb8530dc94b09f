package com.velsarex.exe;

import com.velsarex.obj.Response;
import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.utils.Utils;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.stereotype.Service;

@Service
@ComponentScans({@ComponentScan("com.velsarex.utils"), @ComponentScan("com.velsarex.xml")})
public class GenerateTest {
	private static final Logger logger = LogManager.getLogger(GenerateTest.class);
	
	@Autowired
	private GetXMLFiles getXMLFiles;
	
	@Autowired
	private ParseXMLTest parseXML;
	
	@Autowired
	private Utils utils;
	
	private ArrayList<String> files;
	private String delay = null;
	private boolean considerTestParameters = false;	
	private String errorMessage = null;
	private ArrayList<String> independentTests = new ArrayList<String>();
	private ArrayList<String> dependentTests = new ArrayList<String>();
	private HashMap<String, HashMap<String, String>> testUsedParams = new HashMap<String, HashMap<String, String>>();
	
	private String response = null;
	
	// Returns false with errorMessage set when listing fails, finds no files or no file parses.
	// Otherwise the generated XML is read through getResponse.
	public boolean execute() {
		boolean success = true;
		ArrayList<Test> testList = new ArrayList<Test>();
		
		// get all test files
		getXMLFiles.setDirectoryOrFile(utils.getTestDirectory());
		success = getXMLFiles.execute();
		if(success == false) {
			this.errorMessage = getXMLFiles.getErrorMessage();
			return false;
		}
		
		this.files = getXMLFiles.getFiles();
		if(files == null || files.size() == 0) {
			this.errorMessage = "No XML files found on directory: " + utils.getTestDirectory() + ".";
			return false;
		}
		
		for(String fileName : files) {
			// Every file yields a Test even when parsing fails, so later steps must check
			// isSuccessToParssFile.
			Test test = new Test();
			test.setFileName(fileName);
			parseXML.setFileName(fileName);
			success = parseXML.execute(false);
			if(success == false) {
				test.setSuccessToParssFile(false);
			} else {
				test.setSuccessToParssFile(true);
				test.setXmlTestName(parseXML.getXmlTestName());
				test.setFeature(parseXML.getFeature());
				test.setGlobalParams(parseXML.getGlobalParams());
				test.setStepList(parseXML.getStepList());
				test.setDescription(parseXML.getTestDescription());
			}
			testList.add(test);
		}
		
		// when test parameters are ignored, drop the tests whose file failed to parse
		if(considerTestParameters == false) {
			Iterator<Test> itr = testList.iterator();
			while(itr.hasNext()) {
				Test temp = itr.next();
				if (temp.isSuccessToParssFile() == false) {
					itr.remove();
				}
			}
			
			if(testList.isEmpty()) {
				this.errorMessage = "No XML file could be parsed on directory: " + utils.getTestDirectory() + ".";
				return false;
			}
			this.generateTests(testList);
			return true;
		} else {
			// The lists and maps of an earlier call are cleared, so only this call's files are used.
			this.independentTests.clear();
			this.dependentTests.clear();
			this.testUsedParams.clear();
			this.setDependentAndIndependentTests(testList);
			this.createUsedParametersForEachTest(testList);
			success = this.generateTest();
			return success;
		}
	}
	
	// generate the Xml of the automatic test without taking into account parameter dependencies 
	protected void generateTests(ArrayList<Test> testList) {
		Random rndm = null;
		boolean notFound = true;
		Test test1 = null;
		Test test2 = null;
		int firstNumber = 0;
		int secondNumber = 0;
		
		// With one usable test the result has a single step. With two, both are used in list
		// order. With more, a random distinct pair is drawn.
		if(testList == null || testList.size() == 0) return;
		
		if(testList.size() == 1) {
			generateResponse(testList.get(0).getFileName(), null);
			return;
		} else if(testList.size() == 2) {
			generateResponse(testList.get(0).getFileName(), testList.get(1).getFileName());
			return;
		}
		
		rndm = new Random();
		firstNumber = rndm.nextInt(testList.size());
		test1 = testList.get(firstNumber);
		
		// Makes at most size attempts to draw an index different from the first. If every draw
		// repeats it, only the first test is emitted.
		for(int i = 0; i < testList.size() && notFound; i++) {
			rndm = new Random();
			secondNumber = rndm.nextInt(testList.size());
			if(firstNumber != secondNumber) {
				test2 = testList.get(secondNumber);
				notFound = false;
			}
		}
		
		if(test2 != null) {
			generateResponse(test1.getFileName(), test2.getFileName());
		} else {
			generateResponse(test1.getFileName(), null);
		}
		
	}
	
    // generate the Xml of the automatic test using the parameter dependencies
	protected boolean generateTest() {
		// Tries up to independentTests.size() * dependentTests.size() random pairs. If none
		// matches, file2 stays null and only the last independent test drawn is emitted. Returns
		// false only when there are no independent tests.
		String file1 = null;
		String file2 = null;
		String tempFile2 = null;
		boolean findMatch = false;
		
		Random rand = new Random();
		
		if(this.independentTests == null || this.independentTests.isEmpty()) {
			this.errorMessage = "Independent tests list is empty, cannot generate automatic tests.";
			return false;
		}
		
		for(int i = 0; i < this.independentTests.size() && findMatch == false; i++) {
			file1 = this.independentTests.get(rand.nextInt(this.independentTests.size()));
			rand = new Random();
			
			for(int j = 0; j < this.dependentTests.size() && findMatch == false; j++) {
				tempFile2 = this.dependentTests.get(rand.nextInt(this.dependentTests.size()));
				findMatch = checkTestsMatch(file1, tempFile2);
				if(findMatch == true) {
					file2 = tempFile2;
				}
			}
		}
		
		generateResponse(file1, file2);
		return true;
	}
	
	protected void generateResponse(String file1str, String file2str) {
		StringBuffer strBuffer = new StringBuffer();
		File file1 = null;
		File file2 = null;
		String file1Name = null;
		String file2Name = null;
		
		file1 = new File(file1str);
		file1Name = file1.getName();
		
		if(file2str != null) {
			file2 = new File(file2str);
			file2Name = file2.getName();
		}
		
		//example: <test name="test1 | test2">, or <test name="test1"> with one test
		strBuffer.append("<test name=\"" + file1Name + (file2Name != null ? " | " + file2Name : "") + "\">\n");
		strBuffer.append("\n");
		strBuffer.append("  <step file=\"" + file1Name + "\" type=\"testset\">\n");
		strBuffer.append("  </step>\n");
		strBuffer.append("\n");
		
		// A delay step goes only between two tests. The delay text is inserted as given into both
		// the attribute and the element.
		if(this.delay != null && file2Name != null) {
			strBuffer.append("  <step name=\"delay " + this.delay  + " seconds\" type=\"delay\">\n");
			strBuffer.append("    <timeInSeconds>" + this.delay + "</timeInSeconds>\n");
			strBuffer.append("  </step>\n");
			strBuffer.append("\n");
		}
		
		if(file2Name != null) {
			strBuffer.append("  <step file=\"" + file2Name + "\" type=\"testset\">\n");
			strBuffer.append("  </step>\n");
			strBuffer.append("\n");
		}
		
		strBuffer.append("</test>\n");
		
		response = strBuffer.toString();
	}
	
	// check whether the first test provides every parameter that the second test uses
	protected boolean checkTestsMatch(String file1, String tempFile2) {
		if(file1 == null || tempFile2 == null) {
			return false;
		}
		
		// Both names must be keys in testUsedParams, as filled by createUsedParametersForEachTest.
		// A missing dependent entry makes the iteration below throw NullPointerException. Only
		// keys are compared, and a second test with no used names matches any first test.
		HashMap<String, String> independentTestUsedParams = testUsedParams.get(file1);
		HashMap<String, String> dependentTestUsedParams = testUsedParams.get(tempFile2);
		
		Iterator<Map.Entry<String, String>> itr = dependentTestUsedParams.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			String param = entry.getKey();
			String temp = independentTestUsedParams.get(param);
			if(temp == null) { //a parameter of the second test is not provided by the first test
				return false;
			}
		}
		
		return true;
	}
	
	// split the tests into independent and dependent tests lists
	protected void setDependentAndIndependentTests(ArrayList<Test> testList) {
		// A test counts as independent when no %name% placeholder from its url, request, headers
		// or query params is left after its own response names and global params are removed.
		// Unparsed tests go in neither list.
		HashMap<String, String> usedParams = null;
		ArrayList<String> paramsList = null;
		
		String headersStr = null;
		String queryStr = null;
		HashMap<String, String> responseParams = null;
		
		for(int i = 0; i < testList.size(); i++) {
			usedParams = new HashMap<String, String>();
			responseParams = new HashMap<String, String>();
			Test test = testList.get(i);
			logger.debug("Generate test start working on: " + test.getFileName());
			
			if(test == null || test.isSuccessToParssFile() ==  false) {
				continue;
			}
			
			for(int j = 0; j < test.getStepList().size(); j++) {
				Step step = test.getStepList().get(j);
				
				// add url used params to used params list
				paramsList = getAllParameters(step.getUrl());
				addParamListToUsedParams(paramsList, usedParams);
				
				// add request used params to used params list
				paramsList = getAllParameters(step.getRequest());
				addParamListToUsedParams(paramsList, usedParams);
				
				// add headers used params to used params list
				headersStr = getHashMapAsString(step.getHeaders());
				paramsList = getAllParameters(headersStr);
				addParamListToUsedParams(paramsList, usedParams);
				
				// add query params used params to used params list
				queryStr = getHashMapAsString(step.getParams());
				paramsList = getAllParameters(queryStr);				
				addParamListToUsedParams(paramsList, usedParams);
				
				// add response params into a list
				addServiceResponseToResponseParamList(step.getResponseList(), responseParams);
			}
			
			// remove all the parameters that the server returns in response 
			removeServiceResponseFromUsedParams(responseParams, usedParams);
			
			// remove all the parameters that the global section in the test contains
			removeGlobalParamsFromUSedParams(test.getGlobalParams(), usedParams);
						
			logger.debug("usedParams: " + usedParams.toString());
			if(usedParams.isEmpty()) {
				independentTests.add(test.getFileName());
			} else {
				dependentTests.add(test.getFileName());
			}
		}
	}
	
	// for each test set store the parameters it uses in it's url, headers, queries, request
	protected void createUsedParametersForEachTest(ArrayList<Test> testList) {
		// Unlike the split above, global params are added here. An independent test also provides
		// the names that its responses give; a dependent test's own response names are removed.
		// Each map is stored under the same file name string that the lists hold.
		HashMap<String, String> usedParams = null;
		ArrayList<String> temp = null;
		String queryStr = null;
		String headersStr = null;
		HashMap<String, String> responseParams = null;
		
		for(int i = 0; i < testList.size(); i++) {
			usedParams = new HashMap<String, String>();
			responseParams = new HashMap<String, String>();
			Test test = testList.get(i);
			
			if(test == null || test.isSuccessToParssFile() ==  false) {
				continue;
			}
			
			// add params that are in global section of the test
			addGlobalParamsToUsedParams(test.getGlobalParams(), usedParams);
			
			for(int j = 0; j < test.getStepList().size(); j++) {
				Step step = test.getStepList().get(j);
				
				// add url used params to used params list
				temp = getAllParameters(step.getUrl());
				addParamListToUsedParams(temp, usedParams);
				
				// add query params used params to used params list
				queryStr = getHashMapAsString(step.getParams());
				temp = getAllParameters(queryStr);
				addParamListToUsedParams(temp, usedParams);
				
				// add headers used params to used params list
				headersStr = getHashMapAsString(step.getHeaders());
				temp = getAllParameters(headersStr);
				addParamListToUsedParams(temp, usedParams);
				
				// add request used params to used params list
				temp = getAllParameters(step.getRequest());
				addParamListToUsedParams(temp, usedParams);
				
				// add response params into a list
				addServiceResponseToResponseParamList(step.getResponseList(), responseParams);
			}
			
			// an independent test hands the parameters that the server returns to a second test
			if(this.independentTests.contains(test.getFileName())) {
				usedParams.putAll(responseParams);
			} else {
				// remove all the parameters that the server returns in response 
				removeServiceResponseFromUsedParamsIfExist(responseParams, usedParams);
			}
			
			this.testUsedParams.put(test.getFileName(), usedParams);
		}
	}
	
	// Removes a name whenever it is present. removeServiceResponseFromUsedParams, by contrast,
	// skips empty names and empty stored values.
	protected void removeServiceResponseFromUsedParamsIfExist(HashMap<String, String> responseParams,
			HashMap<String, String> usedParams) {
		if(responseParams == null || responseParams.isEmpty()) {
			return;
		}
		
		Iterator<Map.Entry<String, String>> itr = responseParams.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			String param = entry.getKey();
			if(usedParams.get(param) != null) {
				usedParams.remove(param);
			}
		}
	}

	protected void addGlobalParamsToUsedParams(HashMap<String, String> globalParams, HashMap<String, String> usedParams) {
		if(globalParams == null || globalParams.isEmpty()) {
			return;
		}
		
		Iterator<Map.Entry<String, String>> itr = globalParams.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			String param = entry.getKey();
			if(usedParams.get(param) == null) {
				usedParams.put(param, param);
			}
		}
	}

	// Names are stored as both key and value, so a repeated response name is kept once.
	protected void addServiceResponseToResponseParamList(ArrayList<Response> serviceResponse, HashMap<String, String> responseParams) {
		if(serviceResponse == null || serviceResponse.isEmpty()) {
			return;
		}
		
		for(int i = 0; i < serviceResponse.size(); i++) {
			Response res = serviceResponse.get(i);
			if(res == null) {
				continue;
			}
			
			if(utils.isNullOrEmpty(responseParams.get(res.getName()))) {
				responseParams.put(res.getName(), res.getName());
			}
		}
	}

	// remove all the params that the server returns in its response. 
	protected void removeServiceResponseFromUsedParams(HashMap<String, String> responseParams, HashMap<String, String> usedParams) {
		if(responseParams == null || responseParams.isEmpty()) {
			return;
		}
		
		if(usedParams == null || usedParams.isEmpty()) {
			return;
		}
		
		Iterator<Map.Entry<String, String>> itr = responseParams.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			String param = entry.getKey();
			if(utils.isNullOrEmpty(param) == false && utils.isNullOrEmpty(usedParams.get(param)) == false) {
				usedParams.remove(param);
			}
		}
	}

	protected void removeGlobalParamsFromUSedParams(HashMap<String, String> globalParams, HashMap<String, String> usedParams) {
		if(globalParams == null || globalParams.isEmpty()) {
			return;
		}
		
		if(usedParams == null || usedParams.isEmpty()) {
			return;
		}
		
		Iterator<Map.Entry<String, String>> itr = globalParams.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			
			if(utils.isNullOrEmpty(usedParams.get(entry.getKey())) == false) {
				usedParams.remove(entry.getKey());
			}
		}
	}

	// Entries are joined with no separator, so % pairing can run across entries. For example,
	// a=50% followed by b=%y% yields the name "b=" instead of y.
	protected String getHashMapAsString(HashMap<String, String> headers) {
		StringBuffer strBuffer = new StringBuffer();
		
		if(headers == null || headers.isEmpty()) {
			return strBuffer.toString();
		}
		
		Iterator<Map.Entry<String, String>> itr = headers.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry = itr.next();
			strBuffer.append(entry.getKey() + "=" +  entry.getValue());
		}
		
		return strBuffer.toString();
	}
	

	// Each name is both key and value, so duplicates collapse into one entry.
	protected void addParamListToUsedParams(ArrayList<String> paramsList, HashMap<String, String> usedParams) {
		if(paramsList == null || paramsList.size() == 0) {
			return;
		}
		
		for(int i = 0; i < paramsList.size(); i++) {
			String param = paramsList.get(i);
			usedParams.put(param, param);
		}
	}

	// Pairs % signs left to right and returns the text between each pair, in order, duplicates
	// kept. For example, "/car/%id%/%make%" gives [id, make], and "%%" gives an empty name. An
	// unpaired trailing % is ignored.
	protected ArrayList<String> getAllParameters(String str) {
		ArrayList<String> arrayList = new ArrayList<String>();
		int startIndex = 0;
		int endIndex = 0;
		char startChar = '%';
		char endChar = '%';
		int start = 0;
		
		if (str == null || str.isEmpty()) {
			return arrayList;
		}

		while(start < str.length()) {
			//find start char
			startIndex = str.indexOf(startChar, start);
			if (startIndex == -1 || (startIndex + 1 >= str.length())) {
				//start char not found or it is the last char
				break;
			}
			
			endIndex = str.indexOf(endChar, startIndex + 1);
			if(endIndex == -1) {
				break;
			}
			
			String param = str.substring(startIndex + 1, endIndex);
			arrayList.add(param);
			start = endIndex + 1;
		}
		
		return arrayList;
	}	
	
/***********************************************************************************************/	
/* getters and setters */
	public String getResponse() {
		return response;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}

	public String getDelay() {
		return delay;
	}

	public void setDelay(String delay) {
		this.delay = delay;
	}
	
	public void setConsiderTestParameters(boolean considerTestParams) {
		this.considerTestParameters = considerTestParams;
	}

}

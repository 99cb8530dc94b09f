/*
 * Parses an XML test definition, read from a file path or from an in-memory string, into a list of
 * Step objects plus the test name, feature, description and global parameters, and validates every
 * step as it goes. execute is the entry point: it lists the test directory through getXMLFiles and
 * parses the document with external entities turned off. It then passes the step elements to
 * populateStepList, which picks the REST, delay or Kafka populator by each step's type attribute
 * and recursively inlines the steps of any testset file it names. All results and the failure text
 * live in instance fields that execute resets on each call, and the helpers signal failure by
 * setting errorMessage and returning null or false. setFileName or setTestXMLasString must be
 * called before execute, and getRequestFromFile resolves file: references from the fileObject that
 * execute sets.
 */
package com.velsarex.xml;

import com.velsarex.obj.Response;
import com.velsarex.obj.RetryInFailure;
import com.velsarex.obj.Step;
import com.velsarex.obj.Validation;
import com.velsarex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;

/**
 * Spring builds this class as a bean and injects utils and getXMLFiles; because every parse result
 * is held in instance fields, a caller reads the getters after one execute call and before the
 * next one replaces them.
 */
@Service
@ComponentScan(basePackages = {"com.velsarex.utils"})  
public class ParseXMLTest  {
	private static final Logger logger = LogManager.getLogger(ParseXMLTest.class);  

	// Supplies the test directory, file lookup by name, Kafka and proxy settings, date format map
	// and the small string and number checks used throughout the parsing.
	@Autowired
	private Utils utils;
	// Lists the XML files of the test directory so that testset steps can find the file they name.
	@Autowired
	private GetXMLFiles getXMLFiles;
	
	// Path of the test XML in file mode; it is also used in error messages in both modes.
	private String fileName;
	// Reference file whose directory is the base for file: requests and messages;
	// getRequestFromFile reads it, so it must be set by execute before any step is populated.
	private File fileObject;
	// Raw XML text that is parsed instead of a file when execute is called with true.
	private String testXMLasString;
	// Global parameters gathered from the top-level test and then from each included testset; a
	// key keeps the first value seen.
	private HashMap<String,String> globalParams = null;
	private String testDescription = null;
	// Steps in execution order, with testset steps replaced in place by the steps of the included
	// file.
	private ArrayList<Step> stepList = null;
	private String xmlTestName = null;
	private String feature = null;
	
	// Failure text shared by all helpers: a helper sets it and returns null or false, and execute
	// reports failure whenever it is set.
	private String errorMessage = null;
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/*
	 * Constructor
	 */
	public ParseXMLTest(){		
		// Gives getGlobalParams a non-null empty map even before execute has run.
		globalParams = new HashMap<String,String>();
	}
	
	/*
	 * Return test description
	 */
	public String getTestDescription() {
		return testDescription;
	}
	
	/*
	 * Get file name
	 */
	public String getFileName() {
		return fileName;
	}
	/*
	 * Set file name
	 */
	public void setFileName(String fName) {
		this.fileName = fName;		
	}
	
	
	/*
	 * Get xml test file as string instead of file. 
	 */
	public String getTestXMLasString() {
		return testXMLasString;
	}

	/*
	 * Set xml test file as string instead of file. 
	 */
	public void setTestXMLasString(String testXML) {
		// Only read when execute is called with true; file mode ignores it.
		this.testXMLasString = testXML;
	}


	/*
	 * Return test steps
	 */
	public ArrayList getStepList() {
		// The list holds Step objects only, filled by populateStepList during execute.
		return stepList;
	}
	
	/*
	 * Return xml test name extracted from xml file
	 */
	public String getXmlTestName(){
		return xmlTestName;
	}
	
	/*
	 * Return feature extracted from xml file
	 */
	public String getFeature(){
		return feature;
	}
	
	/*
	 * Return global params populated after parsing
	 */
	public HashMap<String,String> getGlobalParams(){
		return globalParams;
	}
	
	/*
	 * Parse test XML and populate test name, global params, description and steps
	 */
	public boolean execute(boolean isGetXMLTestAsString){		
		boolean populateGlobalParamsInd = true;
		// Every result field is cleared first, so a failed call never leaves values from the
		// previous test visible through the getters.
		errorMessage = null;
		xmlTestName = null;
		feature = null;
		globalParams = new HashMap<String,String>();
		stepList  = new ArrayList<Step>();
		testDescription = null;
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		Document doc  = null;

		//Get test directory and all files from directory
		getXMLFiles.setDirectoryOrFile(utils.getTestDirectory());
		// The directory listing is taken before parsing so it is ready for testset lookups in
		// populateStepList; it is refreshed on every call.
		getXMLFiles.execute();
		ArrayList<String> files = getXMLFiles.getFiles();

		try {
			// Open file for parsing or read xml test as string
			dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Together with the two disabled features, this keeps the parser from fetching or
			// inlining external entity content while reading the test.
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();
			// In file mode fileObject is the test file. A test given as a string has no file of its
			// own, so fileObject names a file in the test directory, where its file: references are
			// read.
			if (!isGetXMLTestAsString){
				fileObject = new File(fileName);			
				doc  = dBuilder.parse(fileObject);
			}else{
				fileObject = new File(utils.getTestDirectory(), "test.xml");
				doc  = dBuilder.parse(new InputSource(new StringReader(testXMLasString)));
			}
			// Merges adjacent text nodes and removes empty ones in the tree before any element
			// text is read.
			doc.getDocumentElement().normalize();
		} catch (Exception ex) {
			// Any exception here, a missing file as well as malformed XML or a parser setup error,
			// ends in the same single message and a false result.
			logger.catching(ex);	
			errorMessage= "Test xml is not well formatted. Please check if it is valid or maybe you have special characters.";				
			return false;
		}	
		
		// Get test name and feature attributes
		if (!populateXmlTestNameAndFeature(doc)){
		    // A missing test element or an empty name attribute stops parsing before any global
		    // params or steps are read.
		    errorMessage  = "Failed to populate test name for file: " + fileName + ". Attribute name mandatory on test element.";
		    return false;
		}

		//Populate global level params
		populateGlobalParamsInd = populateGlobalParams(doc.getElementsByTagName("globalParams"));
		// The top-level globals are merged first, so with the first-seen rule they win over any
		// same-named globals of included testset files.
		if (!populateGlobalParamsInd){
			errorMessage = "Failed to read global params for XML test: " + fileName;
			return false;
		}
		
		//populate test description
		populateTestDescription(doc.getElementsByTagName("description"));
		
		//Get all steps from xml
		NodeList nList = doc.getElementsByTagName("step");
		
		//Populate stepList and in the case of multi-test xml - populate steps from all test xml files. 
		String stepListMessage = populateStepList(nList, stepList, files);
		// A non-null return is the text of a failure that populateStepList reported directly, such
		// as an unknown step type or a testset file not found.
		if (stepListMessage != null){
			errorMessage = stepListMessage;
			return false;
		}
		
		// Step populators fail by returning null with errorMessage set, and populateStepList then
		// returns null too, so this check is what catches those failures.
		if (errorMessage != null)
			return false;
		
		// A well-formed test with no step element at all, or with only testsets whose files
		// contain no steps, ends here.
		if (stepList == null || stepList.isEmpty()){
			errorMessage = "Test XML does not have steps to run";
			return false;
		}
		return true;
	}	
	
	/*
	 * Populate step details into Step object with multiple steps from different test files
	 */
	protected String populateStepList(NodeList nList, ArrayList<Step> stepList, ArrayList<String> files){
		// Appends into the stepList passed in rather than a new list, so recursive calls for
		// included files add their steps at the point where the testset step stood.
		Step step = null;
		String type = null;
		//Get all steps from xml    
		for (int i = 0; i < nList.getLength(); i++) {
			Node node = nList.item(i); 
			Element nodeElement = (Element) node;  
			type = getStepType(nodeElement);
			// The type attribute is matched case-insensitively, so "Kafka" and "KAFKA" both pick
			// the Kafka branch, and a missing or empty attribute is treated as rest.
			if (utils.isNullOrEmpty(type) || type.equalsIgnoreCase("rest")){ 
				// default - rest		
				step = populateRESTStepfromElement(nodeElement);				
				if (step == null){
					// A null return here means failure even though it is not a message: the
					// populator has already set errorMessage, which execute checks next.
					return null;
				}
				//add step to test level
				stepList.add(step);
			}else if (type.equalsIgnoreCase("delay")){
				//populate delay step
				step = populateDelayStepFromElement(nodeElement);
				if (step == null)
					return null;	
				stepList.add(step);
			
			}else if (type.equalsIgnoreCase("kafka")){
				//populate kafka step
				step = populateKafkaStepFromElement(nodeElement);
				if (step == null)
					return null;
				stepList.add(step);
			
			}else if (type.equalsIgnoreCase("testset")){
				String testSetName = getTestXMLName(nodeElement);	
				// Example: file="login" is turned into "login.xml" by getTestXMLName and then
				// looked up among the files listed from the test directory.
				String testSet = utils.searchFileFromList(testSetName,files);
				if (testSet == null)
					return "Test XML name: " + testSetName + ", was not found.";	
				//Read xml file and initialize steps, global params and test description
				Document doc = getXMLDocument(testSet);
				// getXMLDocument has already stored the parse error in errorMessage, so null alone
				// is enough to signal failure.
				if (doc == null)
					return null;
				//Populate global level params
				boolean globalParamInd = populateGlobalParams(doc.getElementsByTagName("globalParams"));
				if (!globalParamInd){
					errorMessage= "Failed to read global params for XML test: " + testSet;
					return null;
				}				
				//get steps from test
				NodeList nListInternal = doc.getElementsByTagName("step");
				//Populate steps inside current test
				String res = populateStepList(nListInternal, stepList, files);
				if (res != null)
					return res;
			}else {				
			    // Any other type value, even one differing only in spelling, ends parsing with
			    // this message returned directly.
			    return "Step type value must be empty/rest, delay, kafka or testset only.";
			}    	   		
		}	
		return null;
	}

	/*
	 * Set XML to document object
	 */
	protected Document getXMLDocument(String fileName) {
		// Parses an included testset file with the same entity settings as execute; on failure it
		// sets errorMessage with the file name and returns null.
		Document doc  = null;
		DocumentBuilderFactory dbFactory = null;
		DocumentBuilder dBuilder = null;
		try {
			// Open file for parsing
			dbFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setExpandEntityReferences(false);
			dBuilder = dbFactory.newDocumentBuilder();			
			File fileObj = new File(fileName);			
			doc  = dBuilder.parse(fileObj);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (Exception ex) {
			logger.catching(ex);	
			errorMessage= "Test xml " + fileName + " is not well formatted. Please check if it is valid or maybe you have special characters.";				
			return null;
		}		
	}
	
	/*
	 * Get xml test name for multi-test xml
	 */
	protected String getTestXMLName(Element nodeElement) {		
		// The DOM returns an empty string for an absent attribute, so missing and empty file
		// attributes both give null.
		if (utils.isNullOrEmpty(nodeElement.getAttribute("file"))) 
			return null;	
		
		String fileName = nodeElement.getAttribute("file");
		// The .xml suffix is appended only when absent, so "a" and "a.xml" both become "a.xml".
		if (!fileName.endsWith(".xml")){
			fileName += ".xml";
		}
		return fileName;
	}
	
	
	/*
	 * Populate step type
	 */
	protected String getStepType(Element nodeElement) {		
		// Returns null instead of the empty string the DOM gives for an absent attribute, which
		// populateStepList treats as a REST step.
		if (utils.isNullOrEmpty(nodeElement.getAttribute("type"))) 
			return null;
		return nodeElement.getAttribute("type");		
	}
	
	/*
	 * Populate step details into kafka step object
	 */
	protected Step populateKafkaStepFromElement(Element nodeElement){
		// Builds a Kafka step: the name attribute, topic and message are required and checked in
		// that order, the description is optional, and the first missing or invalid value sets
		// errorMessage and returns null.
		Step step = new Step();
		String xmlString = null;
		step.setStepType("kafka");	
		// The serialized XML of the step is stored before any check so the report can show the
		// step as written.
		xmlString = getStepAsString(nodeElement);		
		step.setStepXMLAsString(xmlString);
		//name
		if (utils.isNullOrEmpty(nodeElement.getAttribute("name"))){
			this.errorMessage = "Step defined with no name attribute.";
			return null;
		}
		step.setName(nodeElement.getAttribute("name").trim());
		
		//get description for step
		if (nodeElement.getElementsByTagName("description")!= null && nodeElement.getElementsByTagName("description").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("description").item(0).getTextContent()))
			step.setDescription(nodeElement.getElementsByTagName("description").item(0).getTextContent().trim());
		
		//get topic
		if (nodeElement.getElementsByTagName("topic")!= null && nodeElement.getElementsByTagName("topic").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("topic").item(0).getTextContent())){			
			String topic =  nodeElement.getElementsByTagName("topic").item(0).getTextContent().trim();
			step.setKafkaTopic(topic);
		}else{
			this.errorMessage = "Missing topic element for step name: " + step.getName();	
			return null;
		}
		
		//get message
		if (nodeElement.getElementsByTagName("message")!= null && nodeElement.getElementsByTagName("message").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("message").item(0).getTextContent())){			
			String message =  nodeElement.getElementsByTagName("message").item(0).getTextContent().trim();
			//get message from file
			message = getRequestFromFile(message);
			if (message == null){
				this.errorMessage = "Message element is not valid for step name: " + step.getName() + ". Please check if file exist or not ending with .json";				
				return null;
			}
			//replace %date% with date
			String updatedRequest = replaceDateTimeFormat(message);
			step.setKafkaMessage(updatedRequest);
			//set Kafka server and port
			step.setKafkaServer(utils.getKafkaServer());
			step.setKafkaPort(utils.getKafkaPort());
		}else{
			this.errorMessage = "Missing message element for step name: " + step.getName();	
			return null;
		}
		return step;	
	}

	/*
	 * Populate step details into delay step object
	 */
	protected Step populateDelayStepFromElement(Element nodeElement){
		// Builds a delay step whose only required child is timeInSeconds, which must parse as an
		// int.
		Step step = new Step();
		String xmlString = null;
		step.setStepType("delay");	
		xmlString = getStepAsString(nodeElement);		
		step.setStepXMLAsString(xmlString);
		//name
		if (utils.isNullOrEmpty(nodeElement.getAttribute("name"))){
			this.errorMessage = "Step defined with no name attribute.";
			return null;
		}
		step.setName(nodeElement.getAttribute("name").trim());
		
		//get timeInSeconds
		if (nodeElement.getElementsByTagName("timeInSeconds")!= null && nodeElement.getElementsByTagName("timeInSeconds").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("timeInSeconds").item(0).getTextContent())){			
			String timeInSec =  nodeElement.getElementsByTagName("timeInSeconds").item(0).getTextContent().trim();		
			try {
				// Only a parse check: the trimmed text, such as "5", is stored as a string, while
				// "5.5" or "five" is rejected here.
				Integer.parseInt(timeInSec);
			}catch(Exception ex){
				this.errorMessage = "Value of timeInSeconds is not a number for step name: " + step.getName();
				return null;
			}			
			step.setTimeInSeconds(timeInSec);
		}else{
			this.errorMessage = "Missing timeInSeconds element for step name: " + step.getName();	
			return null;
		}
		return step;	
	}

	
	/*
	 * Populate step details into REST step object
	 */
	protected Step populateRESTStepfromElement(Element nodeElement){
		// Builds a REST step by checking its children in a fixed order and returning null with
		// errorMessage set at the first failure. Required: the name attribute, type, protocol,
		// url, a Content-Type header, responseStatus, continueInFailure and responseObjectType;
		// optional: description, params, request, useProxy, responseList, validationList and
		// retryInFailure.
		Step step = new Step();
		String xmlString = null;
		String typeFromStep,protocolFromStepXML, urlFromStepXML,headers,params,request;
		String responseStatus, continueInFailure,useProxy, responseObjectType;
		HashMap<String,String> headersMap = null;
		HashMap<String,String> paramsMap = null;
		Response response = null;
		ArrayList<Response> resList = null;		
		Validation validation = null;
		ArrayList<Validation> valList = null;
		
		step.setStepType("rest");	
		//name
		if (utils.isNullOrEmpty(nodeElement.getAttribute("name"))){
			this.errorMessage = "Step defined with no name attribute.";
			return null;
		}
		// The name is set before anything else is checked so that every later error message can
		// include it.
		step.setName(nodeElement.getAttribute("name").trim());
		xmlString = getStepAsString(nodeElement);		
		step.setStepXMLAsString(xmlString);
		
		//get description for step
		if (nodeElement.getElementsByTagName("description")!= null && nodeElement.getElementsByTagName("description").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("description").item(0).getTextContent()))
			step.setDescription(nodeElement.getElementsByTagName("description").item(0).getTextContent().trim());
		
		//get type
		if (nodeElement.getElementsByTagName("type")!= null && nodeElement.getElementsByTagName("type").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("type").item(0).getTextContent())){			
			// This is the type child element holding the HTTP method, not the type attribute of
			// the step element that chose this populator.
			typeFromStep =  nodeElement.getElementsByTagName("type").item(0).getTextContent().trim();
			if ("get".equalsIgnoreCase(typeFromStep) || "post".equalsIgnoreCase(typeFromStep)){
				step.setType(typeFromStep);
			}else{
				this.errorMessage = "Type value for step name: " + step.getName() + " is not valid, should be get/post only.";	
				return null;				
			}
		}else{
			this.errorMessage = "Missing type element for step name: " + step.getName();	
			return null;
		}
		
		//get protocol
		if (nodeElement.getElementsByTagName("protocol")!= null && nodeElement.getElementsByTagName("protocol").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("protocol").item(0).getTextContent())){
			protocolFromStepXML =  nodeElement.getElementsByTagName("protocol").item(0).getTextContent().trim();
			
			if ("http".equalsIgnoreCase(protocolFromStepXML) || "https".equalsIgnoreCase(protocolFromStepXML)){
				step.setProtocol(protocolFromStepXML);
			}else{
				this.errorMessage = "Protocol value for step name: " + step.getName() + "is not valid, should be http/https only.";	
				return null;							
			}					
		}else{
			this.errorMessage = "Missing protocol element for step name: " + step.getName();	
			return null;
		}
		
		//get url
		if (nodeElement.getElementsByTagName("url")!= null && nodeElement.getElementsByTagName("url").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("url").item(0).getTextContent())){
			urlFromStepXML =  nodeElement.getElementsByTagName("url").item(0).getTextContent().trim();
			// The url is given without a scheme, such as "host:8080/api"; any text containing
			// "http" is rejected, and utils.getURL joins it with the protocol checked just before.
			if (urlFromStepXML.contains("http") || urlFromStepXML.contains("https")){
				this.errorMessage = "URL element for step name: " + step.getName() + " can not contain http/https";	
				return null;				
			}
			step.setUrl(utils.getURL(step.getProtocol(), urlFromStepXML));
		}else{
			this.errorMessage = "Missing url element for step name: " + step.getName();	
			return null;
		}
		
		//get headers
		if (nodeElement.getElementsByTagName("headers")!= null && nodeElement.getElementsByTagName("headers").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("headers").item(0).getTextContent())){
			headers =  nodeElement.getElementsByTagName("headers").item(0).getTextContent().trim();
			// The text was already checked as non-empty and trimmed, so this inner check passes
			// whenever the outer one did.
			if (!utils.isNullOrEmpty(headers)){
				headersMap = populateMapFromStringParams(headers);
				if (headersMap == null){
					this.errorMessage = "Failed to parse headers for step name: " + step.getName();	
					return null;						
				}
				step.setHeaders(headersMap);
			}
		}
		
		//check if mandatory header param is included
		if (!contentTypeHeaderExist(step)){
			this.errorMessage = "Header parameter Content-Type is mandatory with value application/json or application/x-www-form-urlencoded for step name: " + step.getName();	
			return null;				
		}
		
		//get params
		if (nodeElement.getElementsByTagName("params")!= null && nodeElement.getElementsByTagName("params").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("params").item(0).getTextContent())){
			params =  nodeElement.getElementsByTagName("params").item(0).getTextContent().trim();
			if (!utils.isNullOrEmpty(params)){
				paramsMap = populateMapFromStringParams(params);
				if (paramsMap == null){
					this.errorMessage = "Failed to parse params for step name: " + step.getName();	
					return null;						
				}
				step.setParams(paramsMap);					
			}		
		}
		
		//get request
		if (nodeElement.getElementsByTagName("request")!= null && nodeElement.getElementsByTagName("request").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("request").item(0).getTextContent())){
			request =  nodeElement.getElementsByTagName("request").item(0).getTextContent().trim();
			if (!utils.isNullOrEmpty(request)){
				// Must come after contentTypeHeaderExist, since the request is checked against the
				// content type that call stores on the step.
				String validRequest = checkAndGetRequest(step, request);
				if (validRequest == null){
					this.errorMessage = "Request is not valid for : " + step.getName();					
					return null;	
				}
				//replace %date% with date
				String updatedRequest = replaceDateTimeFormat(validRequest);
				step.setRequest(updatedRequest);
			}
		}
		
		//get responseStatus
		if (nodeElement.getElementsByTagName("responseStatus")!= null && nodeElement.getElementsByTagName("responseStatus").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("responseStatus").item(0).getTextContent())){
			responseStatus =  nodeElement.getElementsByTagName("responseStatus").item(0).getTextContent().trim();
			// Example: "200" passes, while "2xx" or "OK" fails and is reported as not a number.
			if (!isValidResponseStatus(responseStatus)){
				this.errorMessage = "responseStatus element is not a number for step name: " + step.getName();
				return null;
			}else{
				step.setResponseStatus(nodeElement.getElementsByTagName("responseStatus").item(0).getTextContent().trim());
			}					
		}else{
			this.errorMessage = "Missing responseStatus element for step name: " + step.getName();	
			return null;
		}
		
		//get continueInFailure
		if (nodeElement.getElementsByTagName("continueInFailure")!= null && nodeElement.getElementsByTagName("continueInFailure").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("continueInFailure").item(0).getTextContent())){
			continueInFailure =  nodeElement.getElementsByTagName("continueInFailure").item(0).getTextContent().trim();
			// Accepted case-insensitively, so "TRUE" and "False" are valid; anything else, such as
			// "yes", is rejected.
			if ("true".equalsIgnoreCase(continueInFailure) || "false".equalsIgnoreCase(continueInFailure)){				
				if ("true".equalsIgnoreCase(continueInFailure))
					step.setContinueInFailure(true);
				else
					step.setContinueInFailure(false);
			}else{
				this.errorMessage = "continueInFailure element must be true/false for step name: " + step.getName() + ", valid values are true/false.";
				return null;	
			}			
		}else{
			this.errorMessage = "Missing continueInFailure element for step name: " + step.getName();	
			return null;
		}
		
		//get useProxy
		if (nodeElement.getElementsByTagName("useProxy")!= null && nodeElement.getElementsByTagName("useProxy").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("useProxy").item(0).getTextContent())){
			useProxy =  nodeElement.getElementsByTagName("useProxy").item(0).getTextContent().trim();
			if ("true".equalsIgnoreCase(useProxy) || "false".equalsIgnoreCase(useProxy)){
				//check proxy parameters in ext properties file
				if ("true".equalsIgnoreCase(useProxy)){
					// Proxy use needs both a non-empty server and a nonzero port from the
					// configuration; they are copied into the step so it carries its own proxy
					// settings.
					if (utils.isNullOrEmpty(utils.getProxyServer()) || utils.getProxyPort() == 0){
						this.errorMessage = "step name: " + step.getName() + " configured to use proxy while proxy settings in automaticflows.properties is empty or not valid.";
						return null;						
					}else{
						step.setUseProxy(true);
						step.setProxyServer(utils.getProxyServer());
						step.setProxyPort(utils.getProxyPort());
					}					
				}else{
					step.setUseProxy(false);
				}
			}else{
				this.errorMessage = "useProxy element must be true/false for step name: " + step.getName() + ", valid values are true/false.";
				return null;	
			}			
		}else{
			// Omitting useProxy is the same as false, unlike the mandatory elements above.
			step.setUseProxy(false);
		}
		
		//get responseObjectType
		if (nodeElement.getElementsByTagName("responseObjectType")!= null && nodeElement.getElementsByTagName("responseObjectType").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("responseObjectType").item(0).getTextContent())){
			responseObjectType =  nodeElement.getElementsByTagName("responseObjectType").item(0).getTextContent().trim();
			// The original spelling is stored after a case-insensitive match, so "JSONArray" is
			// kept as written.
			if ("jsonobject".equalsIgnoreCase(responseObjectType) || "jsonarray".equalsIgnoreCase(responseObjectType)){
				step.setResponseObjectType(responseObjectType);
			}else{
				this.errorMessage = "Value not valid for responseObjectType (should be jsonobject/jsonarray) for step name: " + step.getName();	
				return null;					
			}			
		}else{
			this.errorMessage = "Missing responseObjectType element for step name: " + step.getName();	
			return null;
		}
		
		//Get Response objects from xml and create collection
		resList = new ArrayList<Response>();
		NodeList responseList = nodeElement.getElementsByTagName("responseList");
		// Only the first responseList is used; when it exists but has no response children the
		// step gets an empty list, and when it is absent the step gets null.
		if(responseList!= null && responseList.item(0)!= null){			
			NodeList responseChildNodes = ((Element) responseList.item(0)).getElementsByTagName("response");
			for ( int i = 0; i < responseChildNodes.getLength(); i++) {
				Node node = responseChildNodes.item(i); 
				Element responseElement = (Element) node;  
				//populate response object
				response = populateResponsefromElement(responseElement, step.getName());
				if (response == null){
					// This replaces the more specific message that populateResponsefromElement has
					// already set.
					this.errorMessage = "Missing or invalid response element for step name: " + step.getName();	
					return null;						
				}
				//add response object to responses collection
				resList.add(response);
			}
			//populate responses collection into step
			step.setResponseList(resList);
		}else{
			step.setResponseList(null);
		}
		
		//Get Validation objects from xml and create collection
		valList = new ArrayList<Validation>();
		NodeList validationList = nodeElement.getElementsByTagName("validationList");
		if(validationList!= null && validationList.item(0)!= null){			
			NodeList validationChildNodes = ((Element) validationList.item(0)).getElementsByTagName("validation");
			for ( int i = 0; i < validationChildNodes.getLength(); i++) {
				Node validationNode = validationChildNodes.item(i); 
				Element validationElement = (Element) validationNode;  
				//populate validation object
				validation = populateValidationfromElement(validationElement,step.getName());
				if (validation == null){
					// Keeps the specific message set by populateValidationfromElement and only
					// fills in a general one when none is set.
					if (this.errorMessage == null)
						this.errorMessage = "Missing or invalid validation element for step name: " + step.getName();	
					return null;						
				}
				//add validation object to validations collection
				valList.add(validation);
			}
			//populate validations collection into step
			step.setValidationList(valList);
		}else{
			step.setValidationList(null);
		}
		
		//Get retryInFailure element
		RetryInFailure retryInFailure = null;
		 NodeList retryInFailureElement = nodeElement.getElementsByTagName("retryInFailure");
		 // retryInFailure is optional, but once present both waitInSeconds and numberOfRetry are
		 // required and must pass utils.isNumber.
		 if (retryInFailureElement!= null && retryInFailureElement.item(0)!= null){		 
			 Node nodeRetryInFailure = retryInFailureElement.item(0); 
			 Element elementRetryInFailure = (Element) nodeRetryInFailure; 
			 NodeList waitInSecondsList = elementRetryInFailure.getElementsByTagName("waitInSeconds");
			 // check if element exist for waitinseconds
			 if (waitInSecondsList == null || waitInSecondsList.item(0) == null || waitInSecondsList.getLength() == 0){
				 this.errorMessage = "Missing element waitInSeconds in retryInFailure element in step: " + step.getName();
				 return null;
			 }
			 
			 retryInFailure = new RetryInFailure();
			 String waitInSec = waitInSecondsList.item(0).getTextContent().trim();
			 if (!utils.isNumber(waitInSec)){
				 this.errorMessage = "The value of retryInFailure.waitInSeconds element in step: " + step.getName() + " is not valid.";
				 return null;
			 }
			 retryInFailure.setWaitInSecondes(waitInSec);
			 
			 //get numberOfRetry
			 NodeList numberOfRetryList = elementRetryInFailure.getElementsByTagName("numberOfRetry");
			 // check if element exist for numberOfRetry
			 if (numberOfRetryList == null || numberOfRetryList.item(0) == null || numberOfRetryList.getLength() == 0){
				 this.errorMessage = "Missing element numberOfRetry in retryInFailure element in step: " + step.getName();
				 return null;
			 }
			 String numOfRetry = numberOfRetryList.item(0).getTextContent().trim();
			 if (!utils.isNumber(numOfRetry)){
				 this.errorMessage = "The value of retryInFailure.numberOfRetry element in step: " + step.getName() + " is not valid.";
				 return null;
			 }
			 
			 //check if number is bigger than 4
			 int numOfRetryInt = Integer.parseInt(numOfRetry);
			 // A parsed count above 4 is rejected; 0 through 4 are accepted and stored as the
			 // original string.
			 if (numOfRetryInt > 4){
				 this.errorMessage = "The value of retryInFailure.numberOfRetry element in step: " + step.getName() + " cannot be greater than 3.";
				 return null;
			 }
			 
			 retryInFailure.setNumberOfRetry(numOfRetry);
			 step.setRetryInFailure(retryInFailure);
		 }else{
			 step.setRetryInFailure(null);
		 }
		// Each parsed step starts in the not-executed state.
		step.setExecuted(false);		 
		return step;
	}
	

	/*
	 * Check if url contains the %SERVER% placeholder
	 * return true/false
	 */
	protected boolean isValidURL(String url){
		// Returns true only when the url contains the literal %SERVER% placeholder, checked
		// case-sensitively.
		if (url.contains("%SERVER%"))
			return true;
		return false;
	}
	
	/*
	 * Make sure that responseStatus element is a number
	 */
	protected boolean isValidResponseStatus(String status){
		// Example: "404" parses and returns true; "" or "abc" throws, is logged, and returns
		// false.
		try {
			Integer.parseInt(status);
			return true;
		}catch(Exception ex){
			logger.catching(ex);
			return false;
		}
	}

	/*
	 * Populate global params
	 */
	protected boolean populateGlobalParams(NodeList globalParamsNode){
		String params = null;
		// Reuses the existing map so that globals from several files accumulate; creating one here
		// only covers the case where none was set up.
		if (globalParams == null)
			globalParams = new HashMap<String,String>();
	    
		//Populate global level params
		if (globalParamsNode != null && globalParamsNode.getLength() != 0){											
			params = globalParamsNode.item(0).getTextContent();						
			if (utils.isNullOrEmpty(params))
				return true;
			HashMap<String, String> tempHashMap = populateMapFromStringParams(params);
			if (tempHashMap == null)
				return false;
			//add all global params that are not exist in previous test XML
			for (Map.Entry<String,String> e : tempHashMap.entrySet()){
				// First value wins: with qa set for env above and "env=prod;user=x" here, env
				// stays qa and only user is added.
				if (!globalParams.containsKey(e.getKey()))
					globalParams.put(e.getKey(), e.getValue());
			}
		}else{
			return true;
		}
		return true;
	}
	
	/*
	 * Populate test description
	 */
	protected void populateTestDescription(NodeList description){
		String desc = null;
		// Only the first description element in document order is used, and only when it stands
		// directly under the test element, so a step's description is not taken for the test's.
		// Empty text leaves testDescription unchanged.
		if (description != null && description.getLength() != 0
				&& description.item(0).getParentNode() == description.item(0).getOwnerDocument().getDocumentElement()){											
			desc = description.item(0).getTextContent();						
			if (utils.isNullOrEmpty(desc))
				return;
			testDescription = desc;			
		}else{
			return;
		}
	}	
	
	/*
	 * Populate input parameters
	 */
	protected HashMap populateMapFromStringParams(String params){
		// Parses "name=value;name=value" text into a map, or returns null when any segment is
		// malformed, a name or value is empty, or a random value gives a negative digit count.
		HashMap<String,String> map = null;
		String tmp;
		String name,value;	
        String[] paramsArray = null;
        map = new HashMap<String,String>();
        
        if (params == null)        	
        	return null;
        // Empty segments are skipped, so "a=1;;b=2" and "a=1;b=2;" both give a and b.
        paramsArray = params.split(";");
        for (int i=0; i < paramsArray.length; i++){
        	tmp = paramsArray[i];
        	if (!utils.isNullOrEmpty(tmp)){
	        	// Only the first "=" splits, so "q=x=y" gives the name q and the value "x=y"; a
	        	// segment with no "=" fails the whole parse.
	        	int location = tmp.indexOf("=");
	        	if (location == -1){
	    			return null;
	        	}
	        	name = tmp.substring(0, location);
	        	if (utils.isNullOrEmpty(name)){
	        		return null;
	        	}
	        	value = tmp.substring(location + 1, tmp.length());
	        	// Empty parts are checked before trimming, so " =1" passes this check while "a="
	        	// fails.
	        	if (utils.isNullOrEmpty(value)){
	        		return null;
	        	}	        	
	        	//Check if param contains string indication of random value
	        	if (value.trim().contains("random") || value.trim().contains("RANDOM")){
	        		//Get number of digits to be set for random by parsing the value
	        		int numOfDigits = utils.getNumberOfDigits(value.trim());
	        		if (numOfDigits < 0)
	        			return null;
	        	}
	        	// Names and values are stored trimmed, and a repeated name keeps its last value.
	        	map.put(name.trim(), value.trim());
        	}
        }
        return map;
	}

	/*
	 * Populate Response details into Response object
	 */
	public Response populateResponsefromElement(Element nodeElement, String stepName){
		// Reads the first name and value found anywhere under the response element; both are
		// required and stored trimmed, and a missing one sets errorMessage and returns null.
		Response response = new Response();
		String name = null;
		String value = null;
		
		//name
		if (nodeElement.getElementsByTagName("name")!= null && nodeElement.getElementsByTagName("name").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("name").item(0).getTextContent())){
			name =  nodeElement.getElementsByTagName("name").item(0).getTextContent().trim();
		}else{
			this.errorMessage = "Missing response.name element for step name: " + stepName;	
			return null;
		}
		
		//value
		if (nodeElement.getElementsByTagName("value")!= null && nodeElement.getElementsByTagName("value").item(0)!= null && 
			!utils.isNullOrEmpty(nodeElement.getElementsByTagName("value").item(0).getTextContent())){
			value =  nodeElement.getElementsByTagName("value").item(0).getTextContent().trim();
		}else{
			this.errorMessage = "Missing response.value element for step name: " + stepName;	
			return null;
		}
		
		//populate response object
		response.setName(name);
		response.setValue(value);
		return response;
	}
	
	/*
	 * Populate Validation details into Validation object
	 */
	public Validation populateValidationfromElement(Element validationElement, String stepName){
		// Reads name, operator and value from a validation element; each is required, the operator
		// must be one of three forms, and a size check needs a numeric value.
		Validation validation = new Validation();
		String name = null;
		String operator = null;
		String value = null;
		Integer num;
		
		//name
		if (validationElement.getElementsByTagName("name")!= null && validationElement.getElementsByTagName("name").item(0)!= null && 
			!utils.isNullOrEmpty(validationElement.getElementsByTagName("name").item(0).getTextContent())){
			name =  validationElement.getElementsByTagName("name").item(0).getTextContent().trim();
		}else{
			this.errorMessage = "Missing validation.name element for step name: " + stepName;	
			return null;
		}
		
		//operator
		if (validationElement.getElementsByTagName("operator")!= null && validationElement.getElementsByTagName("operator").item(0)!= null && 
			!utils.isNullOrEmpty(validationElement.getElementsByTagName("operator").item(0).getTextContent())){
			operator =  validationElement.getElementsByTagName("operator").item(0).getTextContent().trim();
			// = and != must match exactly, while size is matched ignoring case and is stored as
			// written.
			if ("=".equals(operator) || "!=".equals(operator) || ("size".equalsIgnoreCase(operator))){
				//nothing - legal operators
			}else{
				this.errorMessage = "validation.operator element must be with = or != or size value for step name: " + stepName;
				return null;
			}
		}else{
			this.errorMessage = "Missing validation.operator element for step name: " + stepName;	
			return null;
		}

		//value
		if (validationElement.getElementsByTagName("value")!= null && validationElement.getElementsByTagName("value").item(0)!= null && 
			!utils.isNullOrEmpty(validationElement.getElementsByTagName("value").item(0).getTextContent())){
			value =  validationElement.getElementsByTagName("value").item(0).getTextContent().trim();
			//if operator is size value should be number. lets check
			if ("size".equalsIgnoreCase(operator)){
				// For size the value must convert through utils.strToNumber, so "3" passes and
				// "three" fails.
				num = utils.strToNumber(value);
				if (num == null){
					this.errorMessage = "Value must be number when using operator size for step name: " + stepName;	
					return null;					
				}
			}
		}else{
			this.errorMessage = "Missing validation.value element for step name: " + stepName;	
			return null;
		}
	
		//populate validation object
		validation.setName(name);
		validation.setOperator(operator);
		validation.setValue(value);
		return validation;
	}

	/*
	 * Populate xml test name and feature from test element
	 */
	protected boolean populateXmlTestNameAndFeature(Document doc){
		// Reads the first test element in document order; a missing element or empty name
		// attribute gives false and leaves both fields unset.
		if (doc == null)
			return false;
		NodeList nodeList = doc.getElementsByTagName("test"); 
		//Validate that exist name attribute
		if (nodeList == null || nodeList.getLength() == 0)
			return false;
		Element testElement = (Element) nodeList.item(0); 
		if (testElement == null)
			return false;
		String testElementName = testElement.getAttribute("name");
		if (utils.isNullOrEmpty(testElementName))
			return false;
		xmlTestName = testElementName;
		// The DOM returns an empty string for an absent attribute, so a test without feature gets
		// "" rather than null.
		feature = testElement.getAttribute("feature");
		return true; 
	}
	
	/*
	 * Get step as string element in order to populate into report
	 */
	protected String getStepAsString(Element node){
		String str = null;
		// Uses the DOM Level 3 Load and Save feature of the document's own implementation to
		// serialize the step element together with its subtree.
		DOMImplementationLS lsImpl = (DOMImplementationLS)node.getOwnerDocument().getImplementation().getFeature("LS", "3.0");
		LSSerializer serializer = lsImpl.createLSSerializer();
		// Turning off the XML declaration leaves just the element markup, ready to embed in a
		// report.
		serializer.getDomConfig().setParameter("xml-declaration", false);
		str = serializer.writeToString(node);
		return str;
	}

	/*
	 * check if content-type header exist in headers of step
	 */
	protected boolean contentTypeHeaderExist(Step step){
		// The header name is matched ignoring case but the value must match exactly, so
		// "content-type=application/json" passes and "Content-Type=Application/JSON" fails.
		if (step.getHeaders() == null || step.getHeaders().isEmpty())
			return false;
		
		for (Map.Entry<String,String> entry: step.getHeaders().entrySet()){
			if ("content-type".equalsIgnoreCase(entry.getKey())){
				if ("application/x-www-form-urlencoded".equals(entry.getValue()) || "application/json".equals(entry.getValue()))
				{
					// The first accepted header is stored on the step as a side effect that
					// checkAndGetRequest later depends on.
					step.setContentType(entry.getValue());
					return true;
				}
			}
		}	
		return false;
	}
	
	/*
	 * Get request from step (inline or file), for form-urlencoded content check that it parses as params
	 * return content of request
	 */
	protected String checkAndGetRequest(Step step, String request){
		String contentTypeValue = null;
		HashMap<String,String> requestMap = null;
		
		// Resolves a file: reference or returns the inline text unchanged; a missing, unreadable
		// or non-.json file gives null.
		String requestFromFile = getRequestFromFile(request); //from file or inline
		if (requestFromFile == null)
			return null;
		
		//get request type
		contentTypeValue = step.getContentType();
		// A form body must parse with populateMapFromStringParams, so "user=x;pass=y" passes while
		// a body with a segment lacking "=" fails; JSON bodies are returned without a format
		// check.
		if ("application/x-www-form-urlencoded".equals(contentTypeValue)){
			requestMap = populateMapFromStringParams(requestFromFile);
			if (requestMap == null){
				return null;
			}else{
				return requestFromFile;
			}
		}
		return requestFromFile; //json
	}
	
	/*
	 * get content for request from file
	 */
	protected String getRequestFromFile(String request){
		String requestFromFile = null;
		String requestFileName = null;
		File file = null;
		String fileNameAndPath = null;
		String fileName = null;
		String filePath = null;
		BufferedReader reader = null;
				
		// The prefix test is case-sensitive, so anything not starting with exactly "file:" is
		// returned as inline content.
		if (!request.startsWith("file:")) //inline request
			return request;
		
		//request from file
		requestFileName = request.substring(5,request.length());
		if (!requestFileName.endsWith(".json"))
			return null;
		//get current test xml file 
		fileNameAndPath = fileObject.getAbsolutePath();
		fileName = fileObject.getName();
		// Strips the file name from its absolute path to get the directory: "/tests/a.xml" gives
		// "/tests/" and then "/tests".
		filePath = fileNameAndPath.substring(0, fileNameAndPath.length()- fileName.length());
		if (filePath.endsWith("/") || filePath.endsWith("\\"))
			filePath = filePath.substring(0, filePath.length()-1);
		//open request file located in same directory
		file = new File(filePath + File.separator + requestFileName);
		// A missing file gives null, which callers report as an invalid request or message.
		if (!file.exists()){
			return null;
		}
		StringBuilder stringBuilder = new StringBuilder();	
		// Read file content
		try{
			reader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
			String line = null;
			// readLine drops line terminators, so the file's lines are joined with no separator
			// between them.
			while((line = reader.readLine()) != null) {
			    stringBuilder.append(line);
			}
	        reader.close();
		}catch(Exception ex){
			logger.catching(ex);	
			return null;			
		}finally{
			try {
				if (reader!= null)
					reader.close();
			}catch(Exception ex1){ } //ignore
		}
		requestFromFile = stringBuilder.toString();
		return requestFromFile;
	}

	// Replaces each %key% placeholder from the configured date map with the current time in that
	// key's SimpleDateFormat pattern; with a key now mapped to HHmm, "%now%" becomes four digits
	// of the current hour and minute.
	protected String replaceDateTimeFormat(String request){
		HashMap<String,String> datesMap = utils.getDateTimeFormatMap();
		String dateTimeFormat = null;
		String name = null;
		// With no date formats configured the text comes back unchanged.
		if (datesMap == null || datesMap.isEmpty())
			return request;
		
		for (String key: datesMap.keySet()){
			dateTimeFormat = datesMap.get(key);
			name = "%" + key + "%";
			if (request.indexOf(name)>=0){				
				// A new formatter and a fresh Date are made for each key found, and every
				// occurrence of that placeholder is replaced.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateTimeFormat);
				String date = simpleDateFormat.format(new Date());
				request = request.replaceAll(name, date);
			}
		}
		return request;
	}
}

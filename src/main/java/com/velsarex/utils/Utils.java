package com.velsarex.utils;

import com.velsarex.obj.StepToCreate;
import com.velsarex.obj.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Service;

/**
 * <b>This Class is responsible for providing the Utilities that can be used accross the automatic flows project.</b>
 */
@Service @PropertySource("file:./automaticflows.properties")
public class Utils {
	
	// Create the log4j object
	private static final Logger logger = LogManager.getLogger(Utils.class);
	
	private char[] digits = {'5', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
	
	private String hostAndPort = "";
	private String environments = "";
	
	/**
	 * The value is injected from envName in the properties file. The "" default only lasts until
	 * injection or setEnvName.
	 */
	@Value("${envName}")
	private String envName = "";
	
	private String proxyServer = "";
	private int proxyPort = 0;
	private String testDirectory = "";
	private String currentTestDirectory = "";
	private String currentValidateDirectory = "";
	private String currentPerformanceTestDirectory = "";
	private String reportDirectory = "";
	private String reportName = "";
	private String runOnBEMode = "";
	private String exitOnEnd = "";
	/**
	 * One thread is used unless a setter changes it.
	 */
	private int numOfThreads = 1;
	private HashMap<String,String> dateTimeFormatMap = new HashMap<String,String>();
	private String kafkaServer = "";
	private String kafkaPort = "";
	private String wiremock = "";
	
	// parameters related to the runSingleTest(...) method
	private String runSingleTestTestXML = null;
	private String runSingleTestTestFile = null;
	private String globalParams = null;
	private String runSingleTestStatus = null;
	private String runSingleTestDescription = null;
	private StringBuffer runSingleTestResults = null;
	private StringBuffer runSingleTestSingleStepResults = null;
	private String runSingleTestStepName = null;
	private boolean runSingleTestShowTestOnly = false;
	private Test runSingleTestTestObject = null;
	
	// parameters related to the runSingleTestByText(...) method
	private String runSingleTestByTextTest = null;
	private String runSingleTestByTextStatus = null;
	private String runSingleTestByTextDescription = null;
	private String globalParamsForTestByText = null;
	private StringBuffer runSingleTestByTextResults = null;
	private boolean runSingleTestByTextShowTestOnly = false;
	private Test runSingleTestByTextTestObject = null;
	
	private String runSingleTestByTextStepName = null;
	private StringBuffer runSingleTestByTextSingleStepResults = null;
	
	/**
	 * The delay is kept as text. Conversion to seconds is left to whoever reads it.
	 */
	private String delayInSeconds = null;
	private boolean considerTestParameters = false;
	
	
	//- Constructors
	/**
 	* Default constructor for the Utils class.
 	*/
	public Utils() {
		
	}
	//- Public Methods
	
	/**
	 * It build the full URL for a request.
	 * If protocol is HTTP, it will produce something like http:// server : port / All of the path characters 
	 * If protocol is HTTPS, it will produce something like https:// server : port / All of the path characters 
 	 * @param protocol - protocol of Web Service call, it could be HTTP or HTTPS.
 	 * @param path - rest of the URL for the Web Service call, where %SERVER% is replaced by the host and port.	 
	 * @return the full URL for the Web Service.
 	 */
	public String getURL(String protocol, String path) {
		StringBuffer url = new StringBuffer();

		url.append(protocol);
		url.append("://");
		url.append(path.replace("%SERVER%", this.hostAndPort));
		
		return url.toString();
	}
	
	/** 
	 * This method is used to obtain the hostAndPort value.
	 * @return - string value that represents the Host and port, such as 127.0.0.1:11800
	 */
	public String getHostAndPort() {
		return hostAndPort;
	}
	
	/**
	 * This method is used to set the hostAndPort value.
	 * @param hostport - host and port of the server where Web Services are deployed.
	 */	
	public void setHostAndPort(String hostport) {	
		hostAndPort = hostport;
	}
	
	// Environments methods	
	/**
	 * This method is used to set the list of all environments defined in the automaticflows.properties file.
	 * @param envs - list of all environments.
	 */	
	public void setEnvironments(String envs) {
		environments = envs;
	}
	
	/**
	 * This method is used to retrieve the string with all the environments list.
	 * @return list of environments as it was declared in the automaticflows.properties file.
	 */
	public String getEnvironments() {
		return environments;
	}

	/**
	 * This method is used to retrieve the environment name.
	 * @return Name of the Environment.
	 */	
	public String getEnvName() {
		return envName;
	}
	
	/**
	 * This method is used to set the environment name.
	 * @param eName - environment name.
	 */	
	public void setEnvName(String eName) {
		envName = eName;
	}
	///- Environments methods
	
	// Proxy methods
	/**
	 * This method is used to return the proxy server name.
	 * @return Proxy server name.
	 */	
	public String getProxyServer() {
		return proxyServer;
	}
	
	/**
	 * This method is used to set the proxy server name.
	 * @param server - proxy server name to set.
	 */	
	public void setProxyServer(String server) {
		proxyServer = server;
	}
	
	/**
	 * This method is used to return the proxy server port.
	 * @return Proxy server port value.
	 */		
	public int getProxyPort() {
		return proxyPort;
	}
	
	/**
	 * This method is used to set the proxy server port.
	 * @param prt - the value of the port for the proxy server.
	 */	
	public void setProxyPort(int prt) {
		proxyPort = prt;
	}
	///- Proxy methods
	
	//- Directories and Names methods
	/**
	 * This method is used to get the name of the test directory folder, the value is located in the
	 * automaticflows.properties file.
	 * @return testDirectory
	 */	
	public String getTestDirectory() {
		return testDirectory;
	}

	/**
	 * This method is used to set the value of the test directory, the value is located in the
	 * automaticflows.properties file.
	 * @param testDirectory
	 */	
	public void setTestDirectory(String testDirectory) {
		this.testDirectory = testDirectory;
	}

	/**
	 * This method is used to retrieve the name of the current test directory being processed.
	 * @return currentTestDirectory
	 */
	public String getCurrentTestDirectory() {
		return currentTestDirectory;
	}

	/**
	 * This method is used to set the name of the current test directory being processed.
	 * @param currentTest
	 */	
	public void setCurrentTestDirectory(String currentTest) {
		currentTestDirectory = currentTest;
	}

	/**
	 * This method is used to retrieve the name of the current validate directory being processed.
	 * @return currentValidateDirectory
	 */	
	public String getCurrentValidateDirectory() {
		return currentValidateDirectory;
	}

	/**
	 * This method is used to set the name of the current validate directory being processed.
	 * @param currentValDir
	 */	
	public void setCurrentValidateDirectory(String currentValDir) {
		currentValidateDirectory = currentValDir;
	}
	
	/**
	 * This method is used to retrieve the name of the current performance test directory being processed.
	 * @return currentPerformanceTestDirectory
	 */	
	public String getCurrentPerformanceTestDirectory() {
		return currentPerformanceTestDirectory;
	}

	/**
	 * This method is used to set the name of the current performance test directory being processed.
	 * @param curPerTestDir
	 */	
	public void setCurrentPerformanceTestDirectory(String curPerTestDir) {
		currentPerformanceTestDirectory = curPerTestDir;
	}

	/**
	 * This method is used to get the name of the report directory folder, the value is located in the
	 * automaticFlows.properties file.
	 * @return reportDirectory
	 */	
	public String getReportDirectory() {
		return reportDirectory;
	}

	/**
	 * This method is used to set the value of the report directory, the value is located in the
	 * automaticFlows.properties file.
	 * @param reportDirectory
	 */	
	public void setReportDirectory(String reportDirectory) {
		this.reportDirectory = reportDirectory;
	}

	/**
	 * This method is used to get the name of the report name folder, the value is located in the
	 * automaticFlows.properties file.
	 * @return reportName
	 */	
	public String getReportName() {
		return reportName;
	}
	
	/**
	 * This method is used to set the value of the report name, the value is located in the
	 * automaticFlows.properties file.
	 * @param reportName
	 */	
	public void setReportName(String reportName) {
		this.reportName = reportName;
	}	
	///- Directories and Names methods
	
	// Run on BE Mode
	/**
	 * This method is use to get the value for running only tests marked as Run On BE Mode.
	 * @return Value for running only tests marked as Run On BE Mode.
	 */
	public String getRunOnBEMode() {
		return runOnBEMode;
	}
	
	/**
	 * This method is use to set the value for running only tests marked as Run On BE Mode.
	 * @param runOnBEMode - value for running only tests marked as Run On BE Mode.
	 */
	public void setRunOnBEMode(String runOnBEMode) {
		this.runOnBEMode = runOnBEMode;
	}
	///- Run On BE Mode
	
	// Exit On End
	/**
	 * This method is use to get the value for existing the application once the Automatic Flows finished running.
 	 * @return value for existing the application.
	 */	
	public String getExitOnEnd() {
		return exitOnEnd;
	}
	
	/**
	 * This method is use to set the value for existing the application once the Automatic Flows finished running.
 	 * @param exitOnEnd - value for existing the application.
	 */	
	public void setExitOnEnd(String exitOnEnd) {
		this.exitOnEnd = exitOnEnd;
	}
	///- Exit On End

	// Number of Threads
	/**
	 * This method is used to get the number of threads to be used for the Automatic Flows execution.
	 * @return Number of threads.
	 */
	public int getNumOfThreads() {
		return numOfThreads;
	}
	
	/**
	 * This method is used to set the number of threads to be used for the Automatic Flows execution.
	 * @param numOfThreads Number of threads to set.
	 */
	public void setNumOfThreads(int numOfThreads) {
		this.numOfThreads = numOfThreads;
	}
	///- Number of Threads	
	
	// Kafka Server and Port
	/**
	 * This method is used to obtain the Kafka server name.
	 * @return Kafka server name.
	 */
	public String getKafkaServer() {
		return kafkaServer;
	}
	
	/**
	 * This method is used to set the Kafka server name.
	 * @param kafkaSer Kafka server name to set.
	 */
	public void setKafkaServer(String kafkaSer) {
		this.kafkaServer = kafkaSer;
	}
	
	/**
	 * This method is used to obtain the Kafka server port.
	 * @return Kafka server port.
	 */
	public String getKafkaPort() {
		return kafkaPort;
	}
	
	/**
	 * This method is used to set the Kafka server port.
	 * @param kafkaPor Kafka server port to set.
	 */
	public void setKafkaPort(String kafkaPor) {
		this.kafkaPort = kafkaPor;
	}
	///- Kafla Server and Port	
	
	// Wiremock
	/**
	 * This method is used to get the folder where the json wiremock files will be located.
	 * @return Wiremock Folder.
	 */
	public String getWiremockDirectory() {
		return wiremock;
	}	

	/**
	 * This method is used to set the folder where the json wiremock files will be located.
	 * @param wirem - Wiremock Folder.
	 */
	public void setWiremockDirectory(String wirem) {
		this.wiremock = wirem;
	}	
	///- Wiremock

	// DateTime Format
	/**
	 * This method is used to obtain the list of DateTime formats located in the automaticflows.properties file
	 * @return<br>
	 * HashMap<date-formatName, date-formatValue><br>
	 * 1) date-formatName = Format name used to obtain a certain format pattern value.<br>
	 * 2) date-formatValue = Format pattern value used to set the date with a certain format pattern value.<br>
	 */	
	public HashMap<String, String> getDateTimeFormatMap() {
		// This returns the live map, so changes by the caller are seen by every later reader.
		return dateTimeFormatMap;
	}
	
	/**
	 * This method is used to set the list of DateTime formats located in the automaticflows.properties file
	 * @param String name - Name of the Date Time Format.<br>
	 * @param String value - Value of the Date Time Format.<br>
	 */
	public void addDateTimeFormat(String name, String value) {
		// Adding an existing name replaces its pattern.
		dateTimeFormatMap.put(name, value);
	}
	///- DateTime Format
	
	// Methods for runSingleTest(...)
	/** 
	 * This method is used to retrieve the test XML file used in the runSingleTest(...) method
	 * @return test XML file.
	 */	
	public String getRunSingleTestTestXML() {
		return runSingleTestTestXML;
	}

	/** 
	 * This method is used to set the test XML file used in the runSingleTest(...) method
	 * @param test XML file.
	 */	
	public void setRunSingleTestTestXML(String runSingleTestTestXML) {
		this.runSingleTestTestXML = runSingleTestTestXML;
	}
	
	/**
	 * This method is used to retrieve the test file where the steps reside
	 * @return Test File to Run a Single Test
	 */
	public String getRunSingleTestTestFile() {
		return runSingleTestTestFile;
	}
	
	/**
	 * This method is used to set the test file where the steps reside
	 * @param runSingleTestTestFile to Run a Single Test
	 */	
	public void setRunSingleTestTestFile(String runSingleTestTestFile) {
		this.runSingleTestTestFile = runSingleTestTestFile;
	}
	
	/**
	 * This method is used to obtain the values for the global parameters.
	 * @return String with the values global parameters.
	 */
	public String getGlobalParams() {
		return globalParams;
	}
	
	/**
	 * This method is used to set the values for the global parameters.
	 * @param gParams String with the values global parameters.
	 */
	public void setGlobalParams(String gParams) {
		this.globalParams = gParams;
	}

	public String getRunSingleTestStatus() {
		return runSingleTestStatus;
	}

	public void setRunSingleTestStatus(String runSingleTestStatus) {
		this.runSingleTestStatus = runSingleTestStatus;
	}

	public String getRunSingleTestDescription() {
		return runSingleTestDescription;
	}

	public void setRunSingleTestDescription(String runSingleTestDescription) {
		this.runSingleTestDescription = runSingleTestDescription;
	}

	public StringBuffer getRunSingleTestResults() {
		return runSingleTestResults;
	}

	public void setRunSingleTestResults(StringBuffer runSingleTestResults) {
		this.runSingleTestResults = runSingleTestResults;
	}

	/**
	 * This method is used when the test flow is to run only one single step instead of a complete test.
	 * @return StringBuffer with a single step.
	 */
	public StringBuffer getRunSingleTestSingleStepResults() {
		return runSingleTestSingleStepResults;
	}

	/**
	 * This method is used to set the values of a single step instead of a complete test. 
	 * @param runSingleStep StringBuffer with a single step to run.
	 */
	public void setRunSingleTestSingleStepResults(StringBuffer runSingleStep) {
		this.runSingleTestSingleStepResults = runSingleStep;
	}

	/**
	 * This method is used to retrieve the single Step name to run only a single step from all of the array values.
	 * @return runSingleTestStepName - String with the single Step name to run.
	 */
	public String getRunSingleTestStepName() {
		return runSingleTestStepName;
	}

	/**
	 * This method is used to set the value of the single Step name to run only a single step from all of the array values.
	 * @param stepName - single Step name to run in the BE.
	 */
	public void setRunSingleTestStepName(String stepName) {
		this.runSingleTestStepName = stepName;
	}

	/**
	 * This method provides us the option if we need to return only the test value in memory and not run the test.
	 * @return Flag to show the test only.
	 */
	public boolean isRunSingleTestShowTestOnly() {
		return runSingleTestShowTestOnly;
	}

	/**
	 * This method is used to set the value for "show test only" option.
	 * @param showTestOn - Flag to show the test only.
	 */
	public void setRunSingleTestShowTestOnly(boolean showTestOn) {
		this.runSingleTestShowTestOnly = showTestOn;
	}

	/**
	 * This method is used to retrieve the test in memory obtained by the Run A Single Test flow.
	 * @return Test with the information included in the XML file.
	 */
	public Test getRunSingleTestTestObject() {
		return runSingleTestTestObject;
	}

	/**
	 * Set the value for the test that was built with the information included in the XML file.
	 * @param tmp Test with the information included in the XML file.
	 */
	public void setRunSingleTestTestObject(Test tmp) {
		this.runSingleTestTestObject = tmp;
	}
	///- Methods for runSingleTest(...)
	
	// Methods for runSingleTestByText(...)
	/**
	 * Retrieve the status of the last test executed by the runSingleTestByText(String testText).
	 * @return String with the status: pass, failure, fail, failed
	 */
	public String getRunSingleTestByTextStatus() {
		return runSingleTestByTextStatus;
	}
	
	/**
	 * Set the status of the last test executed by the runSingleTestByText(String testText).
	 * @param String with the status: pass, failure, fail, failed
	 */
	public void setRunSingleTestByTextStatus(String runSingleTestByTextStatus) {
		this.runSingleTestByTextStatus = runSingleTestByTextStatus;
	}
	
	/** 
	 * Retrieve the description of the last test executed by the runSingleTestByText(String testText).
	 * @return String with the description.
	 */
	public String getRunSingleTestByTextDescription() {
		return runSingleTestByTextDescription;
	}

	/**
	 * Set the description of the last test executed by the runSingleTestByText(String testText).
	 * @param String with the description.
	 */
	public void setRunSingleTestByTextDescription(String runSingleTestByTextDescription) {
		this.runSingleTestByTextDescription = runSingleTestByTextDescription;
	}
	
	/**
	 * Retrieve the globals parameters set by the runSingleTestByText(String testText).
	 * @return String with the parameters.
	 */
	public String getGlobalParamsForTestByText() {
		return globalParamsForTestByText;
	}

	/**
	 * Sets the globals parameters to be used by the runSingleTestByText(String testText).
	 * @param String with the parameters.
	 */
	public void setGlobalParamsForTestByText(String globalParamsForTestByText) {
		this.globalParamsForTestByText = globalParamsForTestByText;
	}
	
	/**
	 * Retrieve the StringBuffer containning all the result information.
	 * @return StringBuffer with all the result information from running the last test.
	 */
	public StringBuffer getRunSingleTestByTextResults() {
		return runSingleTestByTextResults;
	}
	
	/**
	 * Sets the StringBuffer containning all the result information.
	 * @param StringBuffer with all the result information from running the last test.
	 */
	public void setRunSingleTestByTextResults(StringBuffer runSingleTestByTextResults) {
		this.runSingleTestByTextResults = runSingleTestByTextResults;
	}
	///- Methods for runSingleTestByText(...)

	public boolean isRunSingleTestByTextShowTestOnly() {
		return runSingleTestByTextShowTestOnly;
	}

	public void setRunSingleTestByTextShowTestOnly(boolean runSingleTestByTextShowTestOnly) {
		this.runSingleTestByTextShowTestOnly = runSingleTestByTextShowTestOnly;
	}

	public Test getRunSingleTestByTextTestObject() {
		return runSingleTestByTextTestObject;
	}

	public void setRunSingleTestByTextTestObject(Test runSingleTestByTextTestObject) {
		this.runSingleTestByTextTestObject = runSingleTestByTextTestObject;
	}

	public String getRunSingleTestByTextStepName() {
		return runSingleTestByTextStepName;
	}

	public void setRunSingleTestByTextStepName(String runSingleTestByTextStepName) {
		this.runSingleTestByTextStepName = runSingleTestByTextStepName;
	}

	public StringBuffer getRunSingleTestByTextSingleStepResults() {
		return runSingleTestByTextSingleStepResults;
	}

	public void setRunSingleTestByTextSingleStepResults(StringBuffer runSingleTestByTextSingleStepResults) {
		this.runSingleTestByTextSingleStepResults = runSingleTestByTextSingleStepResults;
	}

	public String getRunSingleTestByTextTest() {
		return runSingleTestByTextTest;
	}

	public void setRunSingleTestByTextTest(String runSingleTestByTextTest) {
		this.runSingleTestByTextTest = runSingleTestByTextTest;
	}
	
	public String getDelayInSeconds() {
		return delayInSeconds;
	}	
	public void setDelayInSeconds(String delayInSeconds) {
		this.delayInSeconds = delayInSeconds;
	}
	
	public boolean isRunSingleTestByTextConsiderTestParameters() {
		return considerTestParameters;
	}	
	public void setRunSingleTestByTextConsiderTestParameters(boolean considerTestParams) {
		this.considerTestParameters = considerTestParams;
	}

	/**
	 * This method check the variable for a null or an empty string.
	 * @param str - String to check for null or empty
	 * @return true if the variable is null or empty string, otherwise return false.
	 */
	public boolean isNullOrEmpty(String str) {
		// Whitespace-only text counts as empty.
		if (str == null || str.trim().length() == 0)
			return true;
		else
			return false;
	}	
	
	/**
	 * Method used to trim the argument.
	 * @param str String to use as the argument.
	 * @return String trimmed.
	 */
	public String strTrim(String str) {
		if (str == null)
			return null;
		else
			return str.trim();
	}	

	/**
	 * This method is used to check for the important elements that needs to be on the automaticflows.properties file.
	 * @return Error messages if there are error messages, otherwise return null.
	 */
	public String checkPropertiesFile() {
		StringBuffer erroMessages = new StringBuffer();
		
		if (isNullOrEmpty(hostAndPort)) 
			erroMessages.append("Host and Port is null.");
		if (isNullOrEmpty(envName)) 
			erroMessages.append("Environment Name is null.");
		// Either the configured test directory or the current one is enough.
		if (isNullOrEmpty(testDirectory) && isNullOrEmpty(currentTestDirectory)) 
			erroMessages.append("Test Directory is null.");
		if (isNullOrEmpty(reportDirectory)) 
			erroMessages.append("Report Directory is null.");
		if (isNullOrEmpty(reportName)) 
			erroMessages.append("Report Name is null.");
		
		// The messages are joined with no separator. An empty buffer means every required value
		// was present, and null is returned.
		if (!(isNullOrEmpty(erroMessages.toString())))
			return erroMessages.toString();
		else
			return null;
	}
	
	/**
	 * Method used to convert a JSON String into a JSONObject. 
	 * @param data - JSON String.
	 * @return JSONObject of the JSON String is valid, otherwise it will return null.
	 */
	public JSONObject getJSONObject(String data) {		
		JSONParser parser = new JSONParser();
		JSONObject response = null;

		if (isNullOrEmpty(data))
			return null;
		
		try {
			// The cast is inside the try, so valid JSON whose top level is not an object also
			// returns null.
			response = (JSONObject) parser.parse(data);
			return response;
		} catch (Exception ex) {
			return null;
		}
	}	
	
	/**
	 * Method used to convert a JSON String into a JSONArray. 
	 * @param data - JSON String.
	 * @return JSONArray of the JSON String is valid, otherwise it will return null.
	 */
	public JSONArray getJSONArray(String data) {
		JSONParser parser = new JSONParser();
		JSONArray response = null;
		
		if (isNullOrEmpty(data))
			return null;
		
		try {
			// The cast is inside the try, so valid JSON whose top level is not an array also
			// returns null.
			response = (JSONArray) parser.parse(data);
			return response;
		} catch (Exception ex) {
			return null;
		}
	}	
	
	/** 
	 * Method used to generate a random digit.
	 * @return random digit taken from the digits array [1-9].
	 */
	public char randomDecimalDigit() {
	    // Math.random() is below 1, so the index runs from 0 to 9 and stays within the ten-entry
	    // array.
	    return this.digits[(int) Math.floor(Math.random() * 10)];
	}
	
	/** 
	 * Method used to generate a string with a random digit.
	 * @param ndigits - number of digits in the string.
	 * @return a string with all of the random digits.
	 */
	public String randomDecimalString(int ndigits) {
	    StringBuilder result = new StringBuilder();
	    // A count of zero or less gives an empty string.
	    for (int i = 0; i < ndigits; i++) {
	        result.append(randomDecimalDigit());
	    }
	    return result.toString();
	}

	/**
	 * This method is used to check if the provided string contains a number or not.
	 * @param num - String number to be validated.
	 * @return true if the number is valid, false if is not a valid number.
	 */
	public boolean isDigitsOnly(String num) {
		// An empty string has no characters to fail, so it returns true. Character.isDigit also
		// accepts non-ASCII Unicode digits.
		if (num == null) { 
			return false; 
		}
	    for (char c : num.toCharArray()) { 
	    		if (!Character.isDigit(c)) return false; 
	    } 
	    return true;
	}

	/**
	 * This method is used to find if the status, message, error, reason or traceId variables exist in the response and return those values. 
	 * @param jsonStr - Response String that could contain status, message or error elements.
	 * @return the error, status or any other relevant error message as a string.
	 */
	public String getErrorMessage(String jsonStr) {
		JSONObject jsonObj = null;
		
		StringBuffer buffer = new StringBuffer("");
		String error = null;
		String message = null;
		String traceId = null;
		String reason = null;
		String status = null;
		
		jsonObj = getJSONObject(jsonStr);
		// Input that is not a JSON object gives "", never null, so callers can append the result
		// directly.
		if (jsonObj == null) 
			return "";
		
		// The fields are appended in a fixed order: status, traceId, reason, error, message. Each
		// has a ", " prefix. For example, {"status":"404","error":"x"} gives ", Status: 404,
		// Error: x".
		// A status may be a JSON number as well as a string.
		status = Objects.toString(jsonObj.get("status"), null);
		if (!isNullOrEmpty(status))
			buffer.append(", Status: " + status);

		traceId = (String) jsonObj.get("traceId");
		if (!isNullOrEmpty(traceId))
			buffer.append(", TraceId: " + traceId);		

		reason = (String) jsonObj.get("reason");
		if (!isNullOrEmpty(reason))
			buffer.append(", Reason: " + reason);
		
		error = (String) jsonObj.get("error");
		if (!isNullOrEmpty(error))
			buffer.append(", Error: " + error);

		message = (String) jsonObj.get("message");
		if (!isNullOrEmpty(message))
			buffer.append(", Message: " + message);

		return buffer.toString();
	}

	/**
	 * This method is used to obtain a copy of the automaticflows.properties file
	 * @return Properties that represents all the automaticflows.properties file values.
	 */
	public Properties getAutomaticFlowsProperties() {
		Properties prop = new Properties();
		
		// The path is relative to the working directory, the same file the class-level
		// PropertySource points to. A load failure is logged and gives null.
		try (InputStream input = new FileInputStream("./automaticflows.properties")) {
		    prop.load(input);		    
			
		    return prop;
			
		} catch (Exception ex) {
			logger.catching(ex);
			
			return null;
		}		
	}
	
	/**
	 * This method is used to retrieve the value for an element contained inside an array of JSON objects.
	 * @param array - JSON array to process.
	 * @param path - arrayList containing the path of the element to find inside the JSON Array.<br>
	 * 1) Complete path is always provided.<br>
	 * 2) array path is always provide with the [].<br>
	 * 3) elements could contain arrays, for example: name[CreditCards].
	 * @return Object with response value. null if the element is not found.
	 */
	public Object getValueFromJsonArray(JSONArray array, ArrayList<String>path) {
		Object obj = null;
		int loc = -1;
		JSONObject objectFromArrayElement = null; 

		// The first path segment names the array element to pick, for example "[0]", "[random]" or
		// "[type=child]".
		String temp = path.get(0);
		
		if (array == null || array.size() == 0)			
			return null;
		
		// Here we have to deal with this use case 
		//  1) This array does not exist in the JSON: 
		//     "body":{"cardsCount":"1","cards":[{"plan":[]},{"nud":[]},{"billing":[]}]}
		//  2) This array is getting $.body.cardsCount = "2" and $.body.cards[0].plan
		//
		//  In both of the uses cases, we should return null;  
		loc = getLocation(array, temp);		
		if (loc == -1)
			return null;
			
		// This means that there is a possibility that the location does not exist in the array.
		// Example: 1) array has 2 elements indexed by 0 and by 1, and the temp is asking for the location [3]
		if (array.size() > loc) {
			// The used segment is removed from the caller's list before the rest of the path is
			// resolved inside the chosen element.
			path.remove(0);
			objectFromArrayElement = (JSONObject)array.get(loc);
			obj = getValueFromJsonObject(objectFromArrayElement, path);
			
			return obj;
		}
				
		return null;
	}	

	/**
	 * Method used to retrieve the value of a JSON object.
	 * @param object - JSONObject the JSON that contains the object we want to extract.
	 * @param path - ArrayList with the path of the value we want to extract.
	 * @return String with the value of the JSON object based on the path provided.
	 */	
	public Object getValueFromJsonObject(JSONObject object, ArrayList<String>path) {
		JSONObject childObject = null;
		
		if (object == null || path == null || path.size() < 1)
			return null;
		
		// The recursion always ends here or at a null return, so every non-null result is the
		// value's toString(). Numbers and nested JSON therefore come back as String, which is what
		// the (String) casts in getLocation rely on.
		if (path.size() == 1) {
			Object obj = object.get(path.get(0));
			if (obj == null) {
				return null;
			} else {
				return obj.toString();
			}
		}
		
		// A segment holding a '[' anywhere is resolved through getObjectFromArray. Any other
		// segment is read as a plain child object, and a missing child makes the next call return
		// null.
		String type = getType(path.get(0));
		if (type.equals("object")) {
			childObject = (JSONObject)object.get(path.get(0));
		} else if (type.equals("array")) {
			childObject = getObjectFromArray(object, path.get(0));
		}		
		
		// This removes the head of the caller's list at every level, so the path is consumed as
		// the lookup descends. Callers that need the path again must pass a copy, as getLocation
		// does through copyPathArray.
		path.remove(0);
		return getValueFromJsonObject(childObject, path);
	}

	/**
	 * Method used to obtain a JSON object from an array based on the element name provided. 
	 * @param object - JSONObject that contains the objects.
	 * @param element - String with the value that will help to retrieve the object. Example: "orderLines\[type=child\]"
	 * @return The object found based on the element provided.
	 * @see header of method getLocation(JSONArray arr, String temp) for further details.
	 */
	protected JSONObject getObjectFromArray(JSONObject object, String element) {
		JSONArray jsonArray = null;
		String arrayName = null;
		JSONObject objectToReturn = null;
		int loc = -1;
		
		int indexFrom = element.indexOf("[");
		if (indexFrom < 0)
			return null;
		
		// The array name is the text before the first '['. For "orderLines[type=child]",
		// "orderLines" is looked up on the object. A name that is missing, an empty array or a
		// location out of range gives null.
		arrayName = element.substring(0, indexFrom);		
		jsonArray = (JSONArray)object.get(arrayName);
		if (jsonArray == null || jsonArray.isEmpty())
			return null;
		
		loc = getLocation(jsonArray, element);
		if (loc == -1)
			return null;
		
		if (jsonArray.size() <= loc)
			return null;
		
		objectToReturn = (JSONObject)jsonArray.get(loc);
	
		return objectToReturn;
	}

	/**
	 * This method is used to obtain the location [] value.
	 * If the location is within or between [] will return the string value, if it contains digits it will return the number value.
	 * @param arr - Array object.
	 * @param temp - Location [] or within the [].
	 * @return If the location [] value is a null or empty string, it will return -1;<br>
	 * Example:  temp = "orderLines[type=child]"
	 */
	protected int getLocation(JSONArray arr, String temp) {		
		String locationStr = null;
		int arrSize = arr.size();		
		Random rand = null;
		
		if (isNullOrEmpty(temp))
			return -1;
		
		// Both brackets must be present; otherwise -1 means "no location".
		int indexFrom = temp.indexOf("[");
		int indexTo = temp.indexOf("]");
		
		if ((indexFrom < 0) || (indexTo < 0))
			return -1;
		
		// Only the text between the first '[' and the first ']' is used. For "orderLines[2].x"
		// this is "2", and for "orderLines[type=child]" it is "type=child".
		locationStr = temp.substring(indexFrom + 1, indexTo);
		if ("random".equalsIgnoreCase(locationStr)) {
			rand = new Random();
			// nextInt needs a positive bound and returns 0 to size-1, so the index is always in
			// range. getValueFromJsonArray and getObjectFromArray reject empty arrays before reaching
			// this.
			return rand.nextInt(arrSize);
		}
		
		// This means that we want to find elements based on the value and return the element at the end.
		// Example: temp = "orderLines[type=child].location". We are looking for a type whose value is child, and expect
		//          an element "location" with some value.  
		if (locationStr.contains("=")) {
			int equalIndex = locationStr.indexOf("=");
			
			String objectToReturn = locationStr.substring(0, equalIndex );
			String requestedValue = locationStr.substring(equalIndex + 1, locationStr.length());
			String valueFromArray = null; 
			
			// The key side may itself be a comma path, split by getPathValue. For example,
			// "type=child" gives the path ["type"] and the value "child". The split is at the
			// first '=', so "a=b=c" looks up "a" for the value "b=c".
			ArrayList<String> pathArray = getPathValue(objectToReturn);
			ArrayList<String> pathArrayCopy = null;

			for (int i = 0; i < arrSize; i++) {
				// Each element needs a fresh copy, because getValueFromJsonObject empties the path
				// it is given.
				pathArrayCopy = copyPathArray(pathArray);
				valueFromArray = (String)getValueFromJsonObject((JSONObject)arr.get(i), pathArrayCopy);
				
				// The match ignores case, and the first matching element wins. If no element
				// matches, -1 is returned.
				if ((valueFromArray != null) && valueFromArray.equalsIgnoreCase(requestedValue)) {
					return i;
				}
			}
			
			return -1;
		} else {
			try {
				// A plain number such as "[3]" is returned as is, and callers check it against the
				// array size. Text that is not a number is logged and gives -1.
				return Integer.parseInt(locationStr);
			} catch (Exception ex) {
				 
				logger.catching(ex);
				return -1;
			}
		}		
	}	
	
	/**
	 * Method used to evaluate if the provided path value is an array or not.
	 * @param element - String with a path value, such as a_state or orderLines[1]
	 * @return object is the value if object, otherwise array if it its array
	 */
	protected String getType(String element) {
		if (element.indexOf("[") < 0)
			return "object";
		else
			return "array";
	}

	/**
	 * This method is used to obtain the int value that is between parenthesis() of the rand expression in the parameters<br>
	 * Example:  rand(4) will return the int value 4
	 * @param rand - String that indicates a request to create a random value.
	 * @return i number of digits that will be created.
	 */
	public int getNumberOfDigits(String rand) {
			// rand must not be null. Only the first pair of parentheses is looked at.
			int start = rand.indexOf("(");
			int end = rand.indexOf(")");
			int numOfDigits = 0;
		
			// The first '(' and first ')' are used. "rand()" yields an empty string, which fails
			// to parse and gives -1. Zero and negative counts also give -1, so any valid result is
			// at least 1.
			if ((start < 0) || (end < 0) || (start >= end))
				return -1;
			
			String numStr = rand.substring(start + 1, end);
			
			try {
				numOfDigits = Integer.parseInt(numStr);
			} catch (Exception ex) {
				logger.catching(ex);
				
				return -1;
			}
			
			if (numOfDigits <= 0)
				return -1;
			else
				return numOfDigits;
	}
	
	/**
	 * This method is used to split the string of parameters in names and values that will be used on the backend URLs.<br>
	 * Example:<br>
	 * "url=http://localhost:11800/as/1.0/flatplan/offer/list;GUID=0008-PERF-AZQARRUN-TEST;depth=3"<br>
	 * @param params - String of parameters<br>
	 * @return HashMap that contains the name and the values.
	 */
	public HashMap populateMapFromStringParams(String params) {
		// [0] = "url=http://localhost:11800/as/1.0/flatplan/offer/list"
		// [1] = "GUID=0008-PERF-AZQARRUN-TEST"
		// [2] = "depth=3"
		String paramsArray[] = null; 
		
		HashMap<String,String> map = new HashMap<String,String>();

		// Blank segments, such as the one after a trailing ';', are skipped. Any other malformed
		// segment rejects the whole string with null, not just that entry.
		paramsArray = params.split(";");
		
		for (int i = 0; i < paramsArray.length; i++) {
			String tmp = paramsArray[i];
			if (isNullOrEmpty(tmp))
				continue;
			
			int location = tmp.indexOf("=");
			if (location == -1)
				return null;
			String name = tmp.substring(0, location);
			if (isNullOrEmpty(name))
				return null;
			// The split is at the first '=', so URLs with '=' in their query keep the rest intact.
			// For example, "url=a?x=1" gives the name "url" and the value "a?x=1".
			String value = tmp.substring(location + 1, tmp.length());
			if (isNullOrEmpty(value))
				return null;
			
			// A value naming random must carry a positive count in parentheses, such as
			// "random(4)". Otherwise the whole string is rejected.
			if (value.trim().contains("random") || value.trim().contains("RANDOM")) {
				int numOfDigits = getNumberOfDigits(value.trim());
				if (numOfDigits < 0) 
					return null;
			}
			
			// Names and values are stored trimmed. A repeated name keeps the last value.
			map.put(name.trim(), value.trim());
		}
		
		return map;
	}

	/**
	 * This method is used to retrieve the path for the element that is provided, split by commas outside of []. Example: "orderLines[1],address[2],city"
	 * @param element - element containing the relative path such as: "orderLines[1],address[2],city"
	 * @return arraylist containing the relative path.
	 */
	public ArrayList<String> getPathValue(String element) {
		ArrayList<String> path          = new ArrayList<String>();
		String[] elementArray           = null;
		String str                      = "";
		int count 					    = 0;
				
		// A blank element gives null, not an empty list.
		if (isNullOrEmpty(element))
			return null;
		
		for (int i = 0; i < element.length(); i++) {
		   char ch = element.charAt(i);
		   
		   // Depth counts open brackets so that commas inside [] stay part of the segment. For
		   // example, "orderLines[a,b],city" becomes ["orderLines[a,b]", "city"].
		   if (ch == '[') {
			   str = str + ch;
			   count = count + 1;
		   }
		   else if (ch == ']') {
			   count = count - 1;
			   str = str + ch;
		   }
		   else if (ch == ',') {
			   if (count == 0) {
				   path.add(str);
				   str = "";
			   }
			   else {
				   str = str + ch;
			   }
		   }
		   else {
			   str = str + ch;
		   }
		   
		   // The last segment is added when the final character is reached. A trailing comma
		   // therefore adds an empty final segment.
		   if (i + 1 == element.length())
			   path.add(str);
		}
		
		return path;
	}
	
	/**
	 * This method is used to return the XML steps in a string format.
	 * @param step - StepToCreate object that represents a step that the end user wants to add to a test.
	 * @return A string with the text format for the XML step that will be incluted into the XML automatic flows test.
	 */
	public String populateResponseStep(StepToCreate step) {
		StringBuffer strBuffer = new StringBuffer();
		
		// The test wrapper is only written when requested. The output is then a whole test holding
		// one step; otherwise it is a lone step to paste into an existing test.
		if (step.isAddTestElement()) {
			strBuffer.append("<test name=\"" + step.getTestName() + "\" feature=\"" + step.getFeature() + "\">");
			strBuffer.append(System.getProperty("line.separator"));
			if (!isNullOrEmpty(step.getTestDescription())) {
				strBuffer.append("  <description>" + step.getTestDescription() + "</description>"); 
				strBuffer.append(System.getProperty("line.separator"));
			}
		}
		
		strBuffer.append("<step name=\"" + step.getName() + "\">");
		strBuffer.append(System.getProperty("line.separator"));
		
		if (!isNullOrEmpty(step.getDescription())) {
			strBuffer.append("  <description>" + step.getDescription() + "</description>"); 
			strBuffer.append(System.getProperty("line.separator"));
		}
		
		strBuffer.append("  <type>" + step.getType() + "</type>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <protocol>" + step.getProtocol() + "</protocol>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <url>" + step.getUrl() + "</url>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <headers>" + populateStringfromHashMap(step.getHeaders()) + "</headers>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <params>" + populateStringfromHashMap(step.getParams()) + "</params>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <request>" + step.getRequest() + "</request>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <responseStatus>" + step.getResponseStatus() + "</responseStatus>");
		strBuffer.append(System.getProperty("line.separator"));
		strBuffer.append("  <continueInFailure>" + step.isContinueInFailure() + "</continueInFailure>");
		strBuffer.append(System.getProperty("line.separator"));
		// No separator follows here. The optional responseList starts with its own separator, and
		// the separator after it ends whichever element came last.
		strBuffer.append("  <responseObjectType>" + step.getResponseObjectType() + "</responseObjectType>");
		
		if (step.isGenerateEmptyResponse()) {
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("  <responseList>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("    <response>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("      <name></name>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("      <value></value>"); 
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("    </response>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("  </responseList>"); 
		}
		
		strBuffer.append(System.getProperty("line.separator"));
		
		// The validation block ends with its own separator, so "</step>" always starts a new line.
		if (step.isGenerateEmptyValidation()) {		
			strBuffer.append("  <validationList>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("    <validation>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("      <name></name>"); 
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("      <operator></operator>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("      <value></value>");
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("    </validation>"); 
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("  </validationList>"); 		
			strBuffer.append(System.getProperty("line.separator"));
		}
		
		strBuffer.append("</step>");
		
		// "</step>" has no trailing separator, so one is added before "</test>".
		if (step.isAddTestElement()) {			
			strBuffer.append(System.getProperty("line.separator"));
			strBuffer.append("</test>");
		}
		
		return strBuffer.toString();
	}	
	
	/**
	 * This method is used to construct a string representation of the values inside the HashMap provided.
	 * @param map - HashMap that contains all of the values to be included in the string.
	 * @return String that contains the values within the HashMap.
	 */
	protected String populateStringfromHashMap(HashMap<String, String> map) {
		StringBuffer response = null;
		
		// A null or empty map gives "", so the surrounding XML element is written empty.
		if ((map == null) || (map.size() == 0 )) {
			return "";
		} else {
			response = new StringBuffer();
			for (Map.Entry me : map.entrySet()) {
				response.append(me.getKey() + "=" + me.getValue() + ";");
			}			
			
			// The last ';' is cut off. For example, {a=1, b=2} gives "a=1;b=2", the same format
			// populateMapFromStringParams reads. The pair order follows HashMap iteration, not
			// insertion.
			return response.toString().substring(0, response.length() - 1);
		}
	}	

	// Lets validate that the info in str matches a number
	public boolean isNumber(String num) {
		try {
			// This accepts a leading '+' or '-'. It rejects null, surrounding blanks and values
			// outside the int range, such as "2147483648".
			Integer.parseInt(num);
			
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * This method is used to verify if the date of the end user code expires at one month.
	 * @return true if the date is one month before the expiration date.
	 */
	public boolean showExpirationMessage() {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(Constants.format);
			Date endDate = formatter.parse(Constants.endDate);
			
			// Calendar.add clamps the day when the earlier month is shorter, so a day past its end
			// becomes its last day.
			Calendar cal = Calendar.getInstance();
			cal.setTime(endDate); 
			cal.add(Calendar.MONTH, -1);
			Date dateExpMessage = cal.getTime();
			
			Date currentDate = new Date();

			// From one month before the end date onward the result stays true, including after the
			// end date.
			if (currentDate.after(dateExpMessage))
				return true;
			else
				return false;
		} catch (Exception e) {
			// If the date cannot be formatted or parsed, the message is shown.
			return true;
		}
	}
	
	/**
	 * Method used to read the file contents and return it as a String to be able to process the request.
	 * @param file - File object of the file we want to retrieve its content.
	 * @return String with the file's content.
	 */
	public String getFileContent(File file) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader reader = null;
		String requestFromFile = null;
		
		try {
			reader = new BufferedReader(new FileReader(file.getAbsoluteFile()));
			
			String line = null;
			String newLine = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line).append(newLine);
			}
			
			reader.close();
		} catch (Exception ex) {
			logger.catching(ex);
			return null;
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception ignore) {}
		}
		
		requestFromFile = stringBuilder.toString();
		
		return requestFromFile;
	}
	
	/**
	 * This method is used to copy the values of an Array to another array to be able to use it in a recursive method.
	 * @param pathArray - ArrayList that will be copied.
	 * @return a new array that has the manu values as the array provided.
	 */
	protected ArrayList<String> copyPathArray(ArrayList<String> pathArray) {
		// The result is never null. A null or empty input gives a new empty list, so the copy can
		// be consumed without affecting the original.
		ArrayList<String> pathArrayCopy = new ArrayList<String>();
		String str = null;
		
		if ((pathArray == null) || (pathArray.size() == 0))
			return pathArrayCopy;
		
		for (int i = 0; i < pathArray.size(); i++) {
			str = pathArray.get(i);
			
			pathArrayCopy.add(str);
		}
		
		return pathArrayCopy;
	}	
	
	/**
	 * This method is used to obtain the path of the properties file to retrieve the value of a given name
	 * @param - String name
 	 * @return - property value
	 */
	@Deprecated 
	public String getValueFromSimulatorProperties(String name) {
		// The file is read again on every call. A file that cannot be loaded gives null, not an
		// exception.
		Properties prop = getAutomaticFlowsProperties();
		if (prop == null)
			return null;
		
		return prop.getProperty(name);
	}	

	/**
	 * This method is used to convert a string with a number into an Integer number.
	 * @param str - String that represents a number.
	 * @return Integer number of the string if it is a number, null if it is an invalid number.
	 */
	public Integer strToNumber(String str) {
		Integer num = null;
		
		try {
			// This follows the same rules as Integer.parseInt, and any failure, null included,
			// gives null.
			num = Integer.valueOf(str);
			return num;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * This method is used to find a specific file in a list of files.
	 * @param testXMLFile - String that contains the file to be found.
	 * @param files - String with all the files.
	 * @return String with the file if found, otherwise null.
	 */
	public String searchFileFromList(String testXMLFile, ArrayList<String> files) {
		if ((files == null) || (files.size() == 0))
			return null;
		
		for (int i = 0; i < files.size(); i++) {
			String tmp = files.get(i);
			if (tmp == null)
				continue;
			// This is a suffix match, and the first hit is returned. For example, "a.xml" also
			// matches "dir/data.xml". Null entries are skipped.
			if (tmp.endsWith(testXMLFile))
				return tmp;
		}
		
		return null;
	}
}

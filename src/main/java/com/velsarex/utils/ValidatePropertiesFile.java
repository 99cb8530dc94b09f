/*
 * Reads the properties through Utils, checks the required entries and copies each accepted value
 * into Utils. The required entries are host and port, environment name, test and report
 * directories, and report name. A failing required entry is replaced by an empty string, which is
 * still passed to Utils, and makes execute return false. Optional entries are stored only when
 * present. errorMessage keeps only the last failure, while allErrorMessages joins every failure
 * with no separator. Because that buffer is a field, repeated calls on the same instance keep
 * appending to it.
 */
package com.velsarex.utils;

import java.io.File;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service
@ComponentScan("com.velsarex.utils")
public class ValidatePropertiesFile {
	
	private static final Logger logger = LogManager.getLogger(ValidatePropertiesFile.class);
	private String errorMessage = null;
	private StringBuffer allErrorMessages = new StringBuffer();
	
	@Autowired
	private Utils utils;
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getAllErrorMessages() {
		return allErrorMessages.toString();
	}
	
	public boolean execute() {	
		
		Properties prop = utils.getAutomaticFlowsProperties();
		String hostAndPort = null;
		String envName = null;
		String testDirectory = null;
		String reportDirectory = null;
		String reportName = null;
		String kafkaServer = null;
		String kafkaPort = null;
		String wiremock = null;
		String environments = null;
		String dateTimeFormat = null;
		String proxyServer = null;
		String proxyPort = null;
		String runOnBEMode = null;
		String exitOnEnd = null;
		String numOfThreads = null;
		boolean status = true;	
		
		// A missing properties object ends validation at once, so none of the Utils setters run.
		if (prop == null) {
			this.errorMessage = "Could not read properties file.";
			this.allErrorMessages.append("Could not read properties file.");
			return false;
		}	
		
		hostAndPort = prop.getProperty("hostAndPort");
		hostAndPort = utils.strTrim(hostAndPort);
		// Validation goes on after a failure, so each problem is added to allErrorMessages rather
		// than only the first.
		if (utils.isNullOrEmpty(hostAndPort)) { 
			this.errorMessage = "Host And Port is null.";
			this.allErrorMessages.append("Host And Port is null.");
			status = false;
			hostAndPort = "";  			
		}
		utils.setHostAndPort(hostAndPort); 

		envName = prop.getProperty("envName");
		envName = utils.strTrim(envName);
		if (utils.isNullOrEmpty(envName)) {
			this.errorMessage = "Environment Name is null.";
			this.allErrorMessages.append("Environment Name is null.");
			status = false;
			envName = ""; 			
		}
		utils.setEnvName(envName);

		testDirectory = prop.getProperty("testDirectory");
		testDirectory = utils.strTrim(testDirectory);
		File testDir = new File(testDirectory);
		// isDirectory is false both for a path that does not exist and for a plain file, so either
		// one is rejected.
		if (testDir.isDirectory() == false) {
			this.errorMessage = "Test Directory is not valid directory.";
			this.allErrorMessages.append("Test Directory is not valid directory.");
			status = false;
			testDirectory = ""; 			
		}		
		utils.setTestDirectory(testDirectory);
		
		reportDirectory = prop.getProperty("reportDirectory");
		reportDirectory = utils.strTrim(reportDirectory);
		File reportDir = new File(reportDirectory);
		if (reportDir.isDirectory() == false) {
			this.errorMessage = "Report Directory is not valid directory.";
			this.allErrorMessages.append("Report Directory is not valid directory.");
			status = false;
			reportDirectory = ""; 			
		}
		utils.setReportDirectory(reportDirectory);		
		
		reportName = prop.getProperty("reportName");
		reportName = utils.strTrim(reportName);
		if (utils.isNullOrEmpty(reportName)) {
			this.errorMessage = "Report Name is null.";
			this.allErrorMessages.append("Report Name is null.");
			status = false;
			reportName = ""; 			
		}
		utils.setReportName(reportName);
		
		kafkaServer = prop.getProperty("kafkaServer");
		kafkaServer = utils.strTrim(kafkaServer);
		// The kafka server, kafka port, wiremock and environments entries are optional: a blank or
		// absent entry leaves the Utils value as it was and never changes status.
		if (utils.isNullOrEmpty(kafkaServer) == false) {
			utils.setKafkaServer(kafkaServer);
		}

		kafkaPort = prop.getProperty("kafkaPort");
		kafkaPort = utils.strTrim(kafkaPort);
		if (utils.isNullOrEmpty(kafkaPort) == false) {
			utils.setKafkaPort(kafkaPort);
		}

		wiremock = prop.getProperty("wiremock");
		wiremock = utils.strTrim(wiremock);
		if (utils.isNullOrEmpty(wiremock) == false) {
			utils.setWiremockDirectory(wiremock);
		}	
		
		environments = prop.getProperty("environments");
		environments = utils.strTrim(environments);
		if (utils.isNullOrEmpty(environments) == false) {
			utils.setEnvironments(environments);
		}	
		
		// datetimeformat1, datetimeformat2, ... until the first missing one
		int count = 1;	
		boolean dateTimeFormatExist = true;
		// Numbering must be contiguous: with datetimeformat1 and datetimeformat3 set, only the
		// first is added, because the missing datetimeformat2 ends the loop. Unlike the other
		// entries, these values are not trimmed.
		while (dateTimeFormatExist) {
			String name = "datetimeformat" + count;
			dateTimeFormat = prop.getProperty(name);
			if (utils.isNullOrEmpty(dateTimeFormat) == false) {
				utils.addDateTimeFormat(name,dateTimeFormat);	
				count +=1;
			} else {
				dateTimeFormatExist = false;
			}			
		}		
		
		proxyServer = prop.getProperty("proxyServer");
		proxyServer = utils.strTrim(proxyServer);
		if (utils.isNullOrEmpty(proxyServer) == false) {
			utils.setProxyServer(proxyServer);
		}
		
		proxyPort = prop.getProperty("proxyPort");
		proxyPort = utils.strTrim(proxyPort);
		// parseInt runs only after isNumber has accepted the text; a rejected value is ignored
		// without touching status.
		if (utils.isNullOrEmpty(proxyPort) == false && utils.isNumber(proxyPort)) {
			int portNumber = Integer.parseInt(proxyPort);
			utils.setProxyPort(portNumber);
		}
		
		// Run the test directory at start-up, and exit when that run ends.
		runOnBEMode = prop.getProperty("runOnBEMode");
		// The trimmed text is stored as it is; what counts as on or off is left to Utils.
		runOnBEMode = utils.strTrim(runOnBEMode);
		if (utils.isNullOrEmpty(runOnBEMode) == false) {
			utils.setRunOnBEMode(runOnBEMode);
		}
		
		exitOnEnd = prop.getProperty("exitOnEnd");
		exitOnEnd = utils.strTrim(exitOnEnd);
		if (utils.isNullOrEmpty(exitOnEnd) == false) {
			utils.setExitOnEnd(exitOnEnd);
		}
		
		// The threads a run is split over; a value that is not a number above 0 is ignored.
		numOfThreads = prop.getProperty("numOfThreads");
		numOfThreads = utils.strTrim(numOfThreads);
		// The && order makes parseInt run only after isNumber has accepted the text.
		if (utils.isNullOrEmpty(numOfThreads) == false && utils.isNumber(numOfThreads) && Integer.parseInt(numOfThreads) > 0) {
			utils.setNumOfThreads(Integer.parseInt(numOfThreads));
		}
		
		// The result is false if any required entry failed, even though every optional entry
		// present was still applied.
		return status;
	}

	/**
	 * Treats a path as valid when getCanonicalPath returns without throwing; the file does not
	 * have to exist.
	 */
	protected boolean isFilenameValid(String file) {
	    File f = new File(file);
	    try {
	        f.getCanonicalPath();
	        return true;
	    }
	    catch (Exception e) {
	        return false;
	    }
	}	
}

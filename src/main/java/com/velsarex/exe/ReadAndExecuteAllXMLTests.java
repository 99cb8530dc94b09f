/*
 * Runs a whole XML test suite in one call. It finds the files under a configured root, parses each
 * one into a Test, runs the full list through the threaded executor and then hands the list to the
 * report generator. Results are kept in the bean, so setRootDirectory must be called before
 * execute, and the getters show the most recent run. A failure at any stage stops the run, stores
 * a message and returns false.
 */
package com.velsarex.exe;

import com.velsarex.obj.Test;
import com.velsarex.report.GenerateReport;
import com.velsarex.xml.GetXMLFiles;
import com.velsarex.xml.ParseXMLTest;

import java.util.ArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.stereotype.Service;

@Service
@ComponentScans({
    @ComponentScan("com.velsarex.utils")
	,@ComponentScan("com.velsarex.xml")
})
public class ReadAndExecuteAllXMLTests {
	@Autowired private GetXMLFiles getXMLFiles;
	@Autowired private ParseXMLTest parseXML;
	@Autowired private ExecuteTestsInThreads executeTestsInThreads;
	@Autowired private GenerateReport generateReport;
	private ArrayList<String> files;
	ArrayList<Test> testList = null;
	private String errorMessage = null; 
	private String rootDirectory= null;
	private String reportNameAndPath = null;
	
	public void setRootDirectory(String dir){
		rootDirectory = dir;
	}
	public ArrayList<Test> getTestList(){
		return testList;
	}
	public String getErrorMessage(){
		return errorMessage;
	}
	public String getReportNameAndPath(){
		return reportNameAndPath;
	}
	// Clears the previous run's results first, so after a failed run errorMessage is set and
	// reportNameAndPath is null.
	public boolean execute(){
		boolean success = true;
		reportNameAndPath = null;
		files = null;
		errorMessage = null;
		testList = new ArrayList<Test>();
		//Get XML Files, tests.
		getXMLFiles.setDirectoryOrFile(rootDirectory);
		success = getXMLFiles.execute();
		if(!success){
			this.errorMessage = getXMLFiles.getErrorMessage(); 
			return false;
		}
		files = getXMLFiles.getFiles();
		// A null or empty file list counts as a failure, even though the lookup itself succeeded.
		if(files == null || files.size() == 0){
			errorMessage = "No XML files found on directory: "+rootDirectory+".";
			return false;
		}
		//Parse tests
		for(String fileName: files){
			Test test = new Test();
			test.setFileName(fileName);
			//Parse the XML Test
			parseXML.setFileName(fileName);
			success = parseXML.execute(false); //Parse and validate the test
			if(success){
				test.setSuccessToParssFile(true);
				test.setXmlTestName(parseXML.getXmlTestName());
				test.setFeature(parseXML.getFeature());
				test.setGlobalParams(parseXML.getGlobalParams());
				test.setStepList(parseXML.getStepList());
				test.setDescription(parseXML.getTestDescription());
			}else{
				test.setSuccessToParssFile(false);
				test.setErrorParseFile(parseXML.getErrorMessage());
				test.setFeature(parseXML.getFeature());
				test.setDescription(parseXML.getTestDescription());
			}
			//Add the test to the list
			testList.add(test);
		}
		//Execute tests
		executeTestsInThreads.execute(testList);
		//Generate test report
		generateReport.setTestList(testList);
		success = generateReport.execute(false, null);
		if(!success){
			errorMessage = generateReport.getErrorMessage();
			return false;
		}
		this.reportNameAndPath = generateReport.getFileNameAndPath();
		return true;
	}
}

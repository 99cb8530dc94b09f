/*
 * Builds HTML test-run reports from a list of Test objects, each holding its Step results. execute
 * writes a full standalone page to a file under the configured report directory. To do so it
 * resolves the target path, optionally totals and sorts the tests, and regroups them so parse
 * failures come first, then run failures, then successes. It then streams styles, summary
 * counters, one collapsible block per test and an inline toggle script into a FileWriter.
 * generateReportForUI builds the same per-test markup for one test into a StringBuffer, adding a
 * clipboard button for each REST response. The list given to setTestList is the state that the
 * counters, the ordering and the rendering all read, while errorMessage and fileNameAndPath report
 * the outcome of the last execute call.
 */
package com.velsarex.report;

import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service
@ComponentScan("com.velsarex.utils")
public class GenerateReport {

	/**
	 * Receives exceptions caught while writing the file, checking the directory and counting
	 * text-area lines.
	 */
	private static final Logger logger = LogManager.getLogger(GenerateReport.class);
	
	/**
	 * Injected by Spring; an instance created with new has no Utils, and execute fails at its
	 * first call to it.
	 */
	@Autowired
	private Utils utils;	
	
	/**
	 * Read from utils at the start of each execute and then read by validateDirectory, so that
	 * check only means something after execute has assigned it.
	 */
	private String reportDirectory = null;
	/**
	 * Either the name passed to execute or the configured default, with .html appended when it is
	 * missing.
	 */
	private String reportName = null;
	/**
	 * Assigned only on execute's failure paths and never cleared, so read it only right after
	 * execute returns false.
	 */
	private String errorMessage = null;
	/**
	 * Reset to null when execute starts and set once directory and name pass validation; it stays
	 * set even when writing then fails.
	 */
	private String fileNameAndPath = null;
	
	/**
	 * Shared by every counter and renderer in this class. execute replaces it with a regrouped
	 * copy in orderTestList, so afterwards it no longer refers to the list passed to setTestList,
	 * although sortTestList sorts that passed list in place first.
	 */
	ArrayList<Test> testList = null;
	
	/**
	 * Stores the reference without copying; call it with a non-null list before execute.
	 */
	public void setTestList(ArrayList<Test> tstList) {
		testList = tstList;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public String getFileNameAndPath() {
		return fileNameAndPath;
	}

	/**
	 * Returns true once the whole page is written. isToSortTests adds per-test time totals and a
	 * sort before the grouping, and a non-empty performanceFileName replaces the configured report
	 * name. It returns false with errorMessage set for an empty directory, an empty name, a path
	 * that is not an existing directory, or any exception while writing.
	 */
	public boolean execute(boolean isToSortTests, String performanceFileName) {
		
		boolean success = true;
		fileNameAndPath = null;
		reportDirectory = utils.getReportDirectory();
		
		//Check for valid report directory
		if (utils.isNullOrEmpty(reportDirectory) == true) {
			errorMessage = "Report directory in properties file is empty.";
			return false;
		}
		
		//Check for valid report name
		if (utils.isNullOrEmpty(performanceFileName) == true) {
			// An empty argument falls back to the configured name; the check just below then also
			// catches a missing configured name.
			reportName = utils.getReportName();
		}
		else {
			reportName = performanceFileName;
		}
		if (utils.isNullOrEmpty(reportName) == true) {
			errorMessage = "Report name is properties file is empty.";
			return false;
		}
	
		// validateDirectory reads the reportDirectory field assigned above, so this check has to
		// stay after that assignment.
		success = validateDirectory();
		if (success == false) {
			errorMessage = "Report directory property is not a directory.";
			return false;
		}
		
		// Example: run becomes run.html while report.html is kept; endsWith is case sensitive, so
		// only a lowercase extension is recognised.
		if (reportName.endsWith(".html") == false) {
			reportName = reportName + ".html";
		}
	
		//Create full path file name
		if (reportDirectory.endsWith("/") == true || reportDirectory.endsWith("\\") == true) {
			// Example: /tmp/reports/ and run.html give /tmp/reports/run.html; without a trailing
			// separator a forward slash is inserted, which java.io also accepts on Windows.
			fileNameAndPath = reportDirectory + reportName;
		}
		else {
			fileNameAndPath = reportDirectory + "/" + reportName;
		}
						
		//calcualte the tests and services execution time
		if (isToSortTests) {
			// Totals are stored on each Test before the sort runs. Both calls sit outside the try
			// block, so a null list makes sortTestList throw to the caller instead of setting
			// errorMessage.
			calculateServicesExectionTime();
			sortTestList();
		}
				
		// Runs whether or not sorting was asked for; each grouping pass keeps the existing order,
		// so a prior sort survives inside the parse-fail, run-fail and success groups.
		orderTestList();
		
		// FileWriter uses the platform default charset. Any exception up to the closing tag lands
		// in the catch below and turns into a false return, including a null test list or a null
		// step list on a parsed test.
		try (FileWriter fileWriter = new FileWriter(fileNameAndPath)) {
	        
	        fileWriter.write("<!DOCTYPE html>");
	        fileWriter.write("<html>");
	        
	        //HEAD
	        fileWriter.write("<head>");
	        fileWriter.write("<title>Test Report</title>");
	        
	        //Style
	        fileWriter.write("<style>");
	        
	        //TESTS
	        fileWriter.write(".collapsible {");
		      // Styles the per-test header buttons; the script toggles the class active on them,
		      // so the hover rules below also keep a clicked header dark.
		      fileWriter.write("background-color: #00ace6;");
		      fileWriter.write("color: white;");
		      fileWriter.write("cursor: pointer;");
		      fileWriter.write("padding: 13px;");
		      fileWriter.write("width: 100%;");
		      fileWriter.write("border: none;");
		      fileWriter.write("text-align: left;");
		      fileWriter.write("outline: none;");
		      fileWriter.write("font-size: 22px;");
		    fileWriter.write("}");

		    //SERVICES
		    fileWriter.write(".collapsibleservice {");
		      // Smaller header used for each step inside an opened test.
		      fileWriter.write("background-color: #00ace6;");
		      fileWriter.write("color: white;");
		      fileWriter.write("cursor: pointer;");
		      fileWriter.write("padding: 8px;");
		      fileWriter.write("width: 100%;");
		      fileWriter.write("border: none;");
		      fileWriter.write("text-align: left;");
		      fileWriter.write("outline: none;");
		      fileWriter.write("font-size: 20px;");
		    fileWriter.write("}");

		    // mouse hover
		    fileWriter.write(".active, .collapsible:hover {");
		      // The selector lists .active on its own, so any element carrying active, whether a
		      // test or a step button, gets this background.
		      fileWriter.write("background-color: #555;");
		    fileWriter.write("}");
		    
		    //mouse hover
		    fileWriter.write(".active, .collapsibleservice:hover {");
		      fileWriter.write("background-color: #555;");
		    fileWriter.write("}");

		    //content
		    fileWriter.write(".content {");
		      // display none keeps every test and step body closed until the click handler sets
		      // display to block.
		      fileWriter.write("padding: 0 18px;");
		      fileWriter.write("display: none;");
		      fileWriter.write("overflow: hidden;");
		      fileWriter.write("background-color: #f1f1f1;");
		    fileWriter.write("}");
		    	        
	        //The success and fail styles
	        fileWriter.write("ovalsuccess {");
	        // Bare tag selectors such as this one style the custom elements like <ovalsuccess>
	        // written into the buttons; browsers render unknown tags as inline elements.
	        fileWriter.write("background-color: #27AE60;");
	        fileWriter.write("width: 90px;");
	        fileWriter.write("height: 40px;");
	        fileWriter.write("border-radius: 8%;");
	        fileWriter.write("color: white;");
	        fileWriter.write("font-size: 1.3em;");
	        fileWriter.write("}");

	        fileWriter.write("ovalfail {");
	        fileWriter.write("background-color: red;");
	        fileWriter.write("width: 90px;");
	        fileWriter.write("height: 40px;");
	        fileWriter.write("border-radius: 8%;");
	        fileWriter.write("color: white;");
	        fileWriter.write("font-size: 1.3em;");
	        fileWriter.write("}");
	        
	        fileWriter.write("ovalnotrun {");
	        fileWriter.write("background-color: gray;");
	        fileWriter.write("width: 90px;");
	        fileWriter.write("height: 40px;");
	        fileWriter.write("border-radius: 8%;");
	        fileWriter.write("color: white;");
	        fileWriter.write("font-size: 1.3em;");
	        fileWriter.write("}");

	        //ovalfeature
	        fileWriter.write("ovalfeature {");
	        fileWriter.write("background-color: Orange;");   
	        fileWriter.write("width: 90px;");
	        fileWriter.write("height: 40px;");
	        fileWriter.write("border-radius: 8%;");
	        fileWriter.write("color: white;");
	        fileWriter.write("font-size: 1em;");
	        fileWriter.write("}");	        
	        
	        fileWriter.write("pp {");
	        fileWriter.write("text-align: center;");
	        fileWriter.write("padding-top: 10%;");
	        fileWriter.write("}");

	        fileWriter.write("pptime {");
	        fileWriter.write("text-align: right;");
	        fileWriter.write("}");
	        
	        fileWriter.write("successtag {");
	        fileWriter.write("background-color: #00cc33;");
	        fileWriter.write("border-radius: 15%;");
	        fileWriter.write("}");
	        
	        fileWriter.write("failtag {");
	        fileWriter.write("background-color: #cc3300;");
	        fileWriter.write("border-radius: 15%;");
	        fileWriter.write("}");
	        
	        fileWriter.write("graytag {");
	        fileWriter.write("background-color: gray;");
	        fileWriter.write("border-radius: 15%;");
	        fileWriter.write("}");
	        
	        //TEST
	        fileWriter.write("testname {");
	        fileWriter.write("background-color: #00cccc;");
	        fileWriter.write("}");
	        
	        //MY STYLE FOR SERVICE SIDE
	        fileWriter.write("div.a {");
	        fileWriter.write("text-align: center;");
	        fileWriter.write("}");
	        
	        //SERVICE TIME
	        fileWriter.write("div.servicetime {");
	        // Floats the elapsed time from getTestRunningTime or getStepRunnningTime to the right
	        // edge of its button.
	        fileWriter.write("float: right;");
	        fileWriter.write("display: inline-block;");
	        fileWriter.write("font-size: 1.2em;");
	        fileWriter.write("}");
	        
	        //DIV SERCIE HEADER
	        fileWriter.write(".divhead {");
	        // Dark banner that wraps the title, the environment table and the summary tables.
	        fileWriter.write("background-color: DarkSlateGray;");
	        fileWriter.write("color: white;");
	        fileWriter.write("}");
	        
	        //h10
	        fileWriter.write("h10 {");
	        // h10, h7 and h15 are not standard heading elements, so these rules alone give them
	        // their sizes in the banner.
	        fileWriter.write("font-size: 32px;");
	        fileWriter.write("}");
	        
	        //h7
	        fileWriter.write("h7 {");
	        fileWriter.write("font-size: 16px;");
	        fileWriter.write("}");
	        
	        //h15
	        fileWriter.write("h15 {");
	        fileWriter.write("font-size: 50px;");
	        fileWriter.write("}");
	        
	        //buttons
	        fileWriter.write(".btnsuccess {");
	        // These button classes match the summary buttons that call showSuccessTests,
	        // showFailTests and showAllTests.
	        fileWriter.write("background-color: #00b32a;"); 
	        fileWriter.write("border: none;");
	        fileWriter.write("color: white;");
	        fileWriter.write("padding: 1px 6px;");
	        fileWriter.write("cursor: pointer;");
	        fileWriter.write("font-size: 14px;");
	        fileWriter.write("text-align: center;");
	        fileWriter.write("border-radius: 5px;");
	        fileWriter.write("}");
	        
	        fileWriter.write(".btnsuccess:hover {");
	        fileWriter.write("background-color: green;");
	        fileWriter.write("}");
	        
	        fileWriter.write(".btnfail {");  
	        fileWriter.write("background-color: #FF0000;"); 
	        fileWriter.write("border: none;");
	        fileWriter.write("color: white;");
	        fileWriter.write("padding: 1px 6px;");
	        fileWriter.write("cursor: pointer;");
	        fileWriter.write("font-size: 14px;");
	        fileWriter.write("text-align: center;");
	        fileWriter.write("border-radius: 5px;");
	        fileWriter.write("}");
	        
	        fileWriter.write(".btnfail:hover {");
	        fileWriter.write("background-color: #8B0000;");
	        fileWriter.write("}");
	        
	        fileWriter.write(".btnall {");  
	        fileWriter.write("background-color: #A0A0A0;"); 
	        fileWriter.write("border: none;");
	        fileWriter.write("color: white;");
	        fileWriter.write("padding: 1px 5px;");
	        fileWriter.write("cursor: pointer;");
	        fileWriter.write("font-size: 14px;");
	        fileWriter.write("text-align: center;");
	        fileWriter.write("border-radius: 5px;");
	        fileWriter.write("}");
	        
	        fileWriter.write(".btnall:hover {");
	        fileWriter.write("background-color: #686868;");
	        fileWriter.write("}");
	        
	      //datetag
	        fileWriter.write("datetag {");
	        fileWriter.write("color: #ffa805;");
	        fileWriter.write("}");
	        
	        fileWriter.write("</style>");
	        
	        //END OF HEAD
	        fileWriter.write("</head>");
	        	        
	        //BODY
	        fileWriter.write("<body bgcolor=\"black\">");
	        
	        //creation date
	        String pattern = "yyyy-MM-dd HH:mm:ss";	        
	        // Formatted in the JVM's default time zone when the file is written, so the stamp
	        // marks report creation.
	        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
	        String date = simpleDateFormat.format(new Date());
	        
	        fileWriter.write("<div class=\"divhead\">");
	        fileWriter.write("<h10><b>&nbsp;&nbsp;<h15>AutomaticFlows</h15>&nbsp;&nbsp;&nbsp;Execution Test Report</b>&nbsp;&nbsp;</h10><h7><datetag>" + date + "</datetag></h7><br>");
	        
	        fileWriter.write("<br>");
	        
	        //environemnt name, host, and port
	        fileWriter.write("<table>");
	        
	        fileWriter.write("<tr>");
	        	fileWriter.write("<td>");
	        	fileWriter.write("&nbsp;&nbsp;&nbsp;Environment Name:");	        	
	        	fileWriter.write("</td>");
	        	fileWriter.write("<td>");
	        	fileWriter.write(utils.getEnvName());        	
	        	fileWriter.write("</td>");	        	
	        fileWriter.write("</tr>");
	        
	        fileWriter.write("<tr>");
	        	fileWriter.write("<td>");
	        	fileWriter.write("&nbsp;&nbsp;&nbsp;Server:");
	        	fileWriter.write("</td>");
	        	fileWriter.write("<td>");
	        	fileWriter.write(utils.getHostAndPort());
	        	fileWriter.write("</td>");
	        fileWriter.write("</tr>");
	        
	        fileWriter.write("</table>");
	        
	        fileWriter.write("<br>");
	        fileWriter.write("<br>");
	        
	        //numbers execution in single table
	        fileWriter.write("<div align=\"left\" style=\"float:left;\">");
	        fileWriter.write("<table>");
	        
	        fileWriter.write("<tr>");
	        	fileWriter.write("<td>");
	        	fileWriter.write("&nbsp;&nbsp;&nbsp;Number of Test XMLs:");
	        	fileWriter.write("</td>");
	        	fileWriter.write("<td>");
	        	// The counters read testList after orderTestList has regrouped it; regrouping
	        	// moves tests but does not change any count.
	        	fileWriter.write("<graytag><b>&nbsp;" + getTessListSize() + "&nbsp;</b></graytag>");	        	        	
	        	fileWriter.write("</td>");
	        fileWriter.write("</tr>");

	        fileWriter.write("<tr>");
	        	fileWriter.write("<td>");
	        	fileWriter.write("&nbsp;&nbsp;&nbsp;Fail to Parse:");
	        	fileWriter.write("</td>");
	        	fileWriter.write("<td>");
	        	fileWriter.write("<failtag><b>&nbsp;" + getFailToParse() + "&nbsp;</b></failtag>");
	        	fileWriter.write("</td>");	        	
	        fileWriter.write("</tr>");
	        
	        fileWriter.write("</table>");
	        fileWriter.write("</div>");
	        
	        //first empty table
	        fileWriter.write("<div align=\"left\" style=\"float:left;\">");
	        fileWriter.write("<table>");
	        
	        fileWriter.write("<tr>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;");
        		fileWriter.write("</td>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;");
        		fileWriter.write("</td>");
        	fileWriter.write("</tr>");
	        
	        fileWriter.write("</table>");
	        fileWriter.write("</div>");
	        
	        //second table
	        fileWriter.write("<div align=\"left\" style=\"float:left;\">");
	        fileWriter.write("<table>");
	        
	        fileWriter.write("<tr>");
	        	fileWriter.write("<td>");
	        	fileWriter.write("&nbsp;&nbsp;&nbsp;Total Success Test XMLs:");
	        	fileWriter.write("</td>");
	        	fileWriter.write("<td>");
	        	// The count is also a button that filters the list down to tests wrapped in the
	        	// success class.
	        	fileWriter.write("<button class=\"btnsuccess\" onclick=\"showSuccessTests()\"><b>" + getTotalSuccessTestXMLs() + "</b></button>");
	        	fileWriter.write("</td>");	        	
	        fileWriter.write("</tr>");
	        
	        fileWriter.write("<tr>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;Total Failure Test XMLs:");
        		fileWriter.write("</td>");
        		fileWriter.write("<td>");
        		// getTotalFailTestXMLs counts a test when either parsing or running failed, so
        		// parse failures appear both here and under Fail to Parse.
        		fileWriter.write("<button class=\"btnfail\" onclick=\"showFailTests()\"><b>" + getTotalFailTestXMLs() + "</b></button>");
        		fileWriter.write("</td>");
        	fileWriter.write("</tr>");

        	fileWriter.write("<tr>");
	    		fileWriter.write("<td>");
	    		fileWriter.write("&nbsp;&nbsp;&nbsp;Show All Tests:");
	    		fileWriter.write("</td>");
	    		fileWriter.write("<td>");
	    		fileWriter.write("<button class=\"btnall\" onclick=\"showAllTests()\"><b>All</b></button>");
	    		fileWriter.write("</td>");	    		
	    	fileWriter.write("</tr>");

        	fileWriter.write("</table>");
	        fileWriter.write("</div>");
	        
	        //second empty table
	        fileWriter.write("<div align=\"left\" style=\"float:left;\">");
	        fileWriter.write("<table>");
	        
	        fileWriter.write("<tr>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;");
        		fileWriter.write("</td>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;");
        		fileWriter.write("</td>");
        	fileWriter.write("</tr>");
	        
	        fileWriter.write("</table>");
	        fileWriter.write("</div>");
	        
	        //third table        
	        fileWriter.write("<div align=\"left\" style=\"float:left;\">");
	        fileWriter.write("<table>");

        	fileWriter.write("<tr>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;Total Success Steps:");
        		fileWriter.write("</td>");
        		fileWriter.write("<td>");
        		// The step totals skip tests whose file failed to parse.
        		fileWriter.write("<successtag><b>&nbsp;" + getTotalSuccessSteps() + "&nbsp;</b></successtag>");
        		fileWriter.write("</td>");
        	fileWriter.write("</tr>");
        	
        	fileWriter.write("<tr>");
        		fileWriter.write("<td>");
        		fileWriter.write("&nbsp;&nbsp;&nbsp;Total Failure Steps:");
        		fileWriter.write("</td>");
        		fileWriter.write("<td>");
        		fileWriter.write("<failtag><b>&nbsp;" + getTotalFailSteps() + "&nbsp;</b></failtag>");
        		fileWriter.write("</td>");
        	fileWriter.write("</tr>");
        	        	
        	fileWriter.write("<tr>");
	    		fileWriter.write("<td>");
	    		fileWriter.write("&nbsp;&nbsp;&nbsp;Total Not Run Steps:");
	    		fileWriter.write("</td>");
	    		fileWriter.write("<td>");
	    		fileWriter.write("<graytag><b>&nbsp;" + getTotalNotRunSteps() + "&nbsp;</b></graytag>");
	    		fileWriter.write("</td>");
	    	fileWriter.write("</tr>");

	    
        fileWriter.write("</table>");
        fileWriter.write("</div>");
	    	        
        // Floated tables do not stretch their container, so these breaks give the banner its
        // height below them.
        fileWriter.write("<br>");
    	fileWriter.write("<br>");
    	fileWriter.write("<br>");
    	fileWriter.write("<br>");
    	fileWriter.write("<br>");
	        
        fileWriter.write("</div>");
      
        fileWriter.write("<br>");
	        
        // Marks the first test so that exactly one extra spacer div is written after it.
        boolean oneRun = true;
        for (Test test : testList) {
        	       	
        	// The wrapper class is what showSuccessTests and showFailTests select on, and it
        	// follows isSuccessToRun alone.
        	if (test.isSuccessToRun() == true) {
        		fileWriter.write("<div class=\"success\">");
        	}
        	else {
        		fileWriter.write("<div class=\"fail\">");
        	}	        	

        	if (test.isSuccessToRun() == true) {
        		// Both branches open the same collapsible button and differ only in the badge.
        		fileWriter.write("<button type=\"button\" class=\"collapsible\">");
        		fileWriter.write("<ovalsuccess>Success</ovalsuccess>");	
        	}
        	else {
        		fileWriter.write("<button type=\"button\" class=\"collapsible\">");
        		fileWriter.write("<ovalfail>Fail</ovalfail>");
        	}
        	        	        	
        	if (!utils.isNullOrEmpty(test.getFeature())) {
        		fileWriter.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<ovalfeature>" + test.getFeature() + "</ovalfeature>");
        	}
        	
        	String testName = null;        	
        	// Falls back to the base file name when the XML gives no test name; for example
        	// tests/login.xml shows as login.xml.
        	if (utils.isNullOrEmpty(test.getXmlTestName())) {
        		testName = getFileName(test.getFileName());
        	}
        	else {
        		testName = test.getXmlTestName();
        	}        	
        	fileWriter.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + testName);
        	
        	// The time sums only steps marked executed; a null or empty step list shows an empty
        	// time.
        	fileWriter.write("<div class=\"servicetime\">" + getTestRunningTime(test.getStepList()) + "</div>");
        	
        	fileWriter.write("</button>");
        	        	        	
        	// This div has to follow the closing button tag directly, because the click handler
        	// opens this.nextElementSibling.
        	fileWriter.write("<div class=\"content\">");
        	        	        	        	
        	// A file that failed to parse shows only its name and the parse error, since no steps
        	// are listed for it.
        	if (test.isSuccessToParssFile() == false) {
        		fileWriter.write("<p><b>File name:</b> " + test.getFileName() + "</p>");
        		fileWriter.write("<p style=\"color:red;\"><b>Error:</b> Fail to parse file. " + escapeHtml(test.getErrorParseFile()) + ".</p>");
        	}
        	else {
        		fileWriter.write("<p><b>File Name:</b> " + test.getFileName() + "</p>");
        		if (utils.isNullOrEmpty(test.getDescription()) == false) {
        			fileWriter.write("<p><b>Description:</b> " + test.getDescription() + "</p>");
        		}
        		
        		//global params
        		if (test.getGlobalParams() != null && test.getGlobalParams().isEmpty() == false) {
        			
        			// Each global parameter prints as key : value on its own line, in the map's
        			// iteration order.
        			String value;
        			fileWriter.write("<p><b>Global Params:</b> ");
        			fileWriter.write("<br>");
        			for (String key : test.getGlobalParams().keySet()) {
        				value = test.getGlobalParams().get(key);
        				fileWriter.write(key + " : " + value);
        				fileWriter.write("<br>");
        			}
        			
        			fileWriter.write("</p>");
        		}
        		else {
        			// A null or empty map still prints the label, so every parsed test shows the
        			// same fields.
        			fileWriter.write("<p><b>Global Params:</b></p>");
        		}
        		
        		for (Step step : test.getStepList()) {
        			        			
        			fileWriter.write("<button type=\"button\" class=\"collapsibleservice\">");
        			
        			//Test was not run
        			if (step.isRun() == false) {
        				// A step that was not run gets no time field; run steps show end minus
        				// start.
        				fileWriter.write("<ovalnotrun>Not Run</ovalnotrun>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + step.getName() + "</button>");
        			}
        			else if (step.isSuccess() == true) {
        				// Passing -1 as iTime makes getStepRunnningTime use end minus start
        				// instead of a precomputed total.
        				fileWriter.write("<ovalsuccess>Success</ovalsuccess>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + step.getName() + "<div class=\"servicetime\">" + getStepRunnningTime(step.getStartTimeMS(), step.getEndTimeMS(), -1) + "</div></button>");	
            		}
            		else {
            			fileWriter.write("<ovalfail>Fail</ovalfail>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + step.getName() + "<div class=\"servicetime\">" + getStepRunnningTime(step.getStartTimeMS(), step.getEndTimeMS(), -1) + "</div></button>");
            		}
        			
        			// Step body, opened by the collapsibleservice handler through the same
        			// next-sibling rule as the test bodies.
        			fileWriter.write("<div class=\"content\">");
        				
					if (utils.isNullOrEmpty(step.getErrorMessage()) == false) {
						fileWriter.write("<p style=\"color:red;\"><b>Error:</b> " + escapeHtml(step.getErrorMessage()) + "</p>");
					}

					//rest step (also when no step type is given)
					if (utils.isNullOrEmpty(step.getStepType()) == true || step.getStepType().equalsIgnoreCase("rest") == true) {
						
						// A blank or missing step type is treated as REST, and the comparison
						// ignores case, so Rest and REST both land here.
						if (utils.isNullOrEmpty(step.getDescription()) == false) {
							fileWriter.write("<p><b>Description:</b> " + step.getDescription() + "</p>");
						}
						fileWriter.write("<p><b>Type:</b> " + escapeHtml(step.getType().toUpperCase()) + "</p>");
						fileWriter.write("<p><b>URL:</b> " + escapeHtml(step.getUrl()) + "</p>");
						fileWriter.write("<p><b>Response Status:</b> " + escapeHtml(step.getResponseExecutionStatus()) + "</p>");
						fileWriter.write("<p><b>Headers:</b> " + escapeHtml(step.getHeaders()) + "</p>");
						fileWriter.write("<p><b>Params:</b> " + escapeHtml(step.getParams()) + "</p>");
						fileWriter.write("<p><b>Request:</b> " + escapeHtml(step.getRequest()) + "</p>");
						fileWriter.write("<p><b>Response Header:</b> " + escapeHtml(step.getHttpHeaderResposne()) + "</p>");
						// An object response is preferred, an array is shown only when there is no
						// object, and with neither the label is written empty.
						if (step.getResponseJsonObject() != null) {
							fileWriter.write("<p><b>Response:</b> " + jsonObjectToString(step.getResponseJsonObject()) + "</p>");
						}
						else if (step.getResponseJsonArray() != null) {
							fileWriter.write("<p><b>Response:</b> " + jsonArrayToString(step.getResponseJsonArray()) + "</p>");
						}
						else {
							fileWriter.write("<p><b>Response:</b></p>");
						}
						fileWriter.write("<p><b>CURL:</b> " + escapeHtml(step.getStringForPostman()) + "</p>");
					}
					else if ("delay".equalsIgnoreCase(step.getStepType()) == true) {
						// Delay steps show only their duration; a step type other than rest, delay
						// or kafka shows just the error and the XML below.
						fileWriter.write("<p><b>Time in Seconds:</b> " + step.getTimeInSeconds() + "</p>");
					}
					else if ("kafka".equalsIgnoreCase(step.getStepType()) == true) {
						// Server and port come from configuration rather than from the step, so
						// every kafka step shows the same values.
						fileWriter.write("<p><b>Kafka Server:</b> " + utils.getKafkaServer() + "</p>");
						fileWriter.write("<p><b>Kafka Port:</b> " + utils.getKafkaPort() + "</p>");
						if (utils.isNullOrEmpty(step.getDescription()) == false) {
							fileWriter.write("<p><b>Description:</b> " + step.getDescription() + "</p>");
						}
						fileWriter.write("<p><b>Topic:</b> " + escapeHtml(step.getKafkaTopic()) + "</p>");
						fileWriter.write("<p><b>Message:</b> " + escapeHtml(step.getKafkaMessage()) + "</p>");
					}
										
					fileWriter.write("<p><b>Step definition from XML:</b></p>");												
					// The row count follows the XML's length, capped at 20 by
					// getNumberOfLinesForTextArea.
					int numOfLines = getNumberOfLinesForTextArea(step.getStepXMLAsString());
										
					fileWriter.write("<textarea rows=\"" + numOfLines + "\" cols=\"200\" style=\"border:none;\">");
					// Escaping keeps the XML as literal text, so a closing textarea tag inside it
					// cannot end the element.
					fileWriter.write(escapeHtml(step.getStepXMLAsString()));
					fileWriter.write("</textarea>");
					
					fileWriter.write("</div>");
        		}
        	}
        	
        	fileWriter.write("<br>");
        	
        	// Closes the test's content div; the next write closes the success or fail wrapper.
        	fileWriter.write("</div>");
        	        	        	        	        	        	        	        	        	
    		fileWriter.write("</div>");
    		
    		//extra spacer div after the first test only
    		if (oneRun == true) {
    			// The spacer takes the same class as the first test, so the filter buttons hide
    			// and show it together with that test; later tests get a plain br instead.
    			if (test.isSuccessToRun() == true) {
    				fileWriter.write("<div class=\"success\">");
    				fileWriter.write("<br>");
    	    		fileWriter.write("</div>");
	        	}
    			else {
    				fileWriter.write("<div class=\"fail\">");
    				fileWriter.write("<br>");
	        		fileWriter.write("</div>");
	        	}	        	
    			oneRun = false;
    		}
	        else {
	        	fileWriter.write("<br>");
	        }    		        	        
        }
        
        //JAVASCRIPT
        fileWriter.write("<script>");
        
          // The script sits at the end of the body so every button exists when
          // getElementsByClassName runs; each handler toggles active and flips its next sibling
          // between none and block.
          fileWriter.write("var coll = document.getElementsByClassName(\"collapsible\");");
          fileWriter.write("var i;");
          fileWriter.write("for (i = 0; i < coll.length; i++) {");
            fileWriter.write("coll[i].addEventListener(\"click\", function() {");
              fileWriter.write("this.classList.toggle(\"active\");");
              fileWriter.write("var content = this.nextElementSibling;");
              // On the first click style.display is empty, because the stylesheet's none is not an
              // inline style, so the first click opens the content.
              fileWriter.write("if (content.style.display === \"block\") {");
                fileWriter.write("content.style.display = \"none\";");
              fileWriter.write("} else {");
                fileWriter.write("content.style.display = \"block\";");
              fileWriter.write("}");
            fileWriter.write("});");
          fileWriter.write("}");
        
          // Same handler for step buttons, kept in its own loop over the collapsibleservice class.
          fileWriter.write("var collservice = document.getElementsByClassName(\"collapsibleservice\");");
          fileWriter.write("var j;");
          fileWriter.write("for (j = 0; j < collservice.length; j++) {");
            fileWriter.write("collservice[j].addEventListener(\"click\", function() {");
              fileWriter.write("this.classList.toggle(\"active\");");
              fileWriter.write("var contentservice = this.nextElementSibling;");
              fileWriter.write("if (contentservice.style.display === \"block\") {");
              	fileWriter.write("contentservice.style.display = \"none\";");
              fileWriter.write("} else {");
                fileWriter.write("contentservice.style.display = \"block\";");
              fileWriter.write("}");
            fileWriter.write("});");
          fileWriter.write("}");
        
          //SHOW SUCCESS FUNCTIONS
          fileWriter.write("function showSuccessTests() {");
          
          	// The filters act on whole test wrappers by class; the check before each assignment
          	// only skips elements already in the wanted state.
          	fileWriter.write("var elsSuccess = document.getElementsByClassName(\"success\");");
        	fileWriter.write("var elsFail = document.getElementsByClassName(\"fail\");");
        	
          	fileWriter.write("for(var i = 0; i < elsFail.length; i++)");
          	fileWriter.write("{");
          		fileWriter.write("if (elsFail[i].style.display != \"none\") {");
            		fileWriter.write("elsFail[i].style.display = \"none\";");
            	fileWriter.write("}");
            fileWriter.write("}");

            fileWriter.write("for(var j = 0; j < elsSuccess.length; j++)");
            fileWriter.write("{");
	          	fileWriter.write("if (elsSuccess[j].style.display != \"block\") {");
	            	fileWriter.write("elsSuccess[j].style.display = \"block\";");
	            fileWriter.write("}");
	        fileWriter.write("}");
          	            
          fileWriter.write("}");
          
          //SHOW FAILURE FUNCTIONS
          fileWriter.write("function showFailTests() {");
          
        	// Mirrors showSuccessTests with the two classes swapped.
        	fileWriter.write("var elsSuccess = document.getElementsByClassName(\"success\");");
        	fileWriter.write("var elsFail = document.getElementsByClassName(\"fail\");");
        	
          	fileWriter.write("for(var i = 0; i < elsFail.length; i++)");
          	fileWriter.write("{");
          		fileWriter.write("if (elsFail[i].style.display != \"block\") {");
            		fileWriter.write("elsFail[i].style.display = \"block\";");
            	fileWriter.write("}");
            fileWriter.write("}");

            fileWriter.write("for(var j = 0; j < elsSuccess.length; j++)");
            fileWriter.write("{");
	          	fileWriter.write("if (elsSuccess[j].style.display != \"none\") {");
	            	fileWriter.write("elsSuccess[j].style.display = \"none\";");
	            fileWriter.write("}");
	        fileWriter.write("}");
          	            
          fileWriter.write("}");
          
          //SHOW ALL TESTS
          fileWriter.write("function showAllTests() {");
          
        	// Sets both classes to block, overriding any none left by the other two filters.
        	fileWriter.write("var elsSuccess = document.getElementsByClassName(\"success\");");
        	fileWriter.write("var elsFail = document.getElementsByClassName(\"fail\");");
        	
          	fileWriter.write("for(var i = 0; i < elsFail.length; i++)");
          	fileWriter.write("{");
          		fileWriter.write("if (elsFail[i].style.display != \"block\") {");
            		fileWriter.write("elsFail[i].style.display = \"block\";");
            	fileWriter.write("}");
            fileWriter.write("}");

            fileWriter.write("for(var j = 0; j < elsSuccess.length; j++)");
            fileWriter.write("{");
	          	fileWriter.write("if (elsSuccess[j].style.display != \"block\") {");
	            	fileWriter.write("elsSuccess[j].style.display = \"block\";");
	            fileWriter.write("}");
	        fileWriter.write("}");
          	            
          fileWriter.write("}");
          
        fileWriter.write("</script>");        
        //END JAVASCRIPT
        
	    //END BODY
	    fileWriter.write("</body>"); 
	    fileWriter.write("</html>");
	    	    
	    //WRITE INFORMATION TO FILE
	    fileWriter.close();
		}
		catch(Exception ex) {		
			// catching logs the exception, and the message names the path computed before writing
			// began.
			logger.catching(ex);
			errorMessage = "Failed to write the report " + fileNameAndPath + ".";
			return false;
		}
		
		return true;
	}

	//return a single test as an HTML fragment
	public StringBuffer generateReportForUI(Test test) {
		
		// Builds the markup for one test in the same structure as one pass of execute's loop, with
		// no styles or toggle script of its own. It adds a Not Run state for tests whose steps
		// were all skipped and a copy button for each REST response.
		StringBuffer strBuffer = new StringBuffer();
		
		// oneRun starts true on every call, so each fragment ends with the success or fail spacer
		// div.
		boolean oneRun = true;
		boolean showTestOnly = false;
		// Suffix that keeps the copy-button ids apart within the fragment: the first REST response
		// uses myText1, text1 and copyContent1, the next one 2, and so on.
		int mone = 1;	
		String response = null;
		
		//test with test step was not run
		showTestOnly = ifShowTestOnlyWasMarked(test);		
    		    	    				
		strBuffer.append("<br>");
		
		if (showTestOnly == true) {
			// The attribute value not run gives the div the two classes not and run, so selectors
			// on success or fail do not match it.
			strBuffer.append("<div class=\"not run\">");
    	}
		else if (test.isSuccessToRun() == true) {
			strBuffer.append("<div class=\"success\">");
    	}
    	else {
    		strBuffer.append("<div class=\"fail\">");
    	}	        	

    	//Test was not run
    	if (showTestOnly == true) {
    		strBuffer.append("<button type=\"button\" class=\"collapsible\">");
    		strBuffer.append("<ovalnotrun>Not Run</ovalnotrun>");
        }
    	else if (test.isSuccessToRun() == true) {
    		strBuffer.append("<button type=\"button\" class=\"collapsible\">");
    		strBuffer.append("<ovalsuccess>Success</ovalsuccess>");	
    	}
    	else {
    		strBuffer.append("<button type=\"button\" class=\"collapsible\">");
    		strBuffer.append("<ovalfail>Fail</ovalfail>");
    	}
    	        	        	
    	if (utils.isNullOrEmpty(test.getFeature()) == false) {
    		strBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<ovalfeature>" + test.getFeature() + "</ovalfeature>");
    	}
    	
    	String testName = null;        	
    	if (utils.isNullOrEmpty(test.getXmlTestName())) {
    		testName = getFileName(test.getFileName());
    	}
    	else {
    		testName = test.getXmlTestName();
    	}        	
    	strBuffer.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + testName);
    	
    	// Same time rule as the full report: only executed steps count.
    	strBuffer.append("<div class=\"servicetime\">" + getTestRunningTime(test.getStepList()) + "</div>");
    	
    	strBuffer.append("</button>");
    	
    	strBuffer.append("<div class=\"content\">");
    	        	        	        	        
    	if (test.isSuccessToParssFile() == false) {
    		strBuffer.append("<p><b>File name:</b> " + test.getFileName() + "</p>");
    		strBuffer.append("<p style=\"color:red;\"><b>Error:</b> Fail to parse file. " + escapeHtml(test.getErrorParseFile()) + ".</p>");
    	}
    	else {
    		strBuffer.append("<p><b>File Name:</b> " + test.getFileName() + "</p>");
    		if (utils.isNullOrEmpty(test.getDescription()) == false) {
    			strBuffer.append("<p><b>Description:</b> " + test.getDescription() + "</p>");
    		}
    		
    		//global params
    		if (test.getGlobalParams() != null && test.getGlobalParams().isEmpty() == false) {
    			
    			String value;
    			strBuffer.append("<p><b>Global Params:</b> ");
    			strBuffer.append("<br>");
    			for (String key : test.getGlobalParams().keySet()) {
    				value = test.getGlobalParams().get(key);
    				strBuffer.append(key + " : " + value);
    				strBuffer.append("<br>");
    			}
    			
    			strBuffer.append("</p>");
    		}
    		else {
    			strBuffer.append("<p><b>Global Params:</b></p>");
    		}
    		
    		// A test with exactly one step uses 999 as its suffix, giving myText999, text999 and
    		// copyContent999.
    		if (test.getStepList().size() == 1) {				
				mone = 999;
			}
    				
    		for (Step step : test.getStepList()) {
    			        			
    			strBuffer.append("<button type=\"button\" class=\"collapsibleservice\">");
    			
    			//Test was not run
    			if (step.isRun() == false) {
    				strBuffer.append("<ovalnotrun>Not Run</ovalnotrun>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + step.getName() + "</button>");
    			}
    			else if (step.isSuccess() == true) {
    				strBuffer.append("<ovalsuccess>Success</ovalsuccess>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + step.getName() + "<div class=\"servicetime\">" + getStepRunnningTime(step.getStartTimeMS(), step.getEndTimeMS(), -1) + "</div></button>");	
        		}
        		else {
        			strBuffer.append("<ovalfail>Fail</ovalfail>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + step.getName() + "<div class=\"servicetime\">" + getStepRunnningTime(step.getStartTimeMS(), step.getEndTimeMS(), -1) + "</div></button>");
        		}
    			
    			strBuffer.append("<div class=\"content\">");
    			
    			
    			if (utils.isNullOrEmpty(step.getErrorMessage()) == false) {
					strBuffer.append("<p style=\"color:red;\"><b>Error:</b> " + escapeHtml(step.getErrorMessage()) + "</p>");
				}
    							
				//rest step (also when no step type is given)
				if (utils.isNullOrEmpty(step.getStepType()) == true || step.getStepType().equalsIgnoreCase("rest") == true) {
					
					if (utils.isNullOrEmpty(step.getDescription()) == false) {
						strBuffer.append("<p><b>Description:</b> " + step.getDescription() + "</p>");
					}
					strBuffer.append("<p><b>Type:</b> " + escapeHtml(step.getType().toUpperCase()) + "</p>");
					strBuffer.append("<p><b>URL:</b> " + escapeHtml(step.getUrl()) + "</p>");
					strBuffer.append("<p><b>Response Status:</b> " + escapeHtml(step.getResponseExecutionStatus()) + "</p>");
					strBuffer.append("<p><b>Headers:</b> " + escapeHtml(step.getHeaders()) + "</p>");
					strBuffer.append("<p><b>Params:</b> " + escapeHtml(step.getParams()) + "</p>");
					strBuffer.append("<p><b>Request:</b> " + escapeHtml(step.getRequest()) + "</p>");
					strBuffer.append("<p><b>Response Header:</b> " + escapeHtml(step.getHttpHeaderResposne()) + "</p>");
					
					// Reset for each step so a previous step's body cannot produce a copy button
					// for a step that has no response.
					response = null;
					String myText = "myText" + mone;
					String text = "text" + mone;
					String copyContent = "copyContent" + mone;					
					
					if (step.getResponseJsonObject() != null) {
						response = jsonObjectToString(step.getResponseJsonObject());
						// The div id is how the copy script finds this response.
						strBuffer.append("<p><b>Response:</b>" + "<div id=\"" + myText + "\">" + response + "</div>" + "</p>");
					}
					else if (step.getResponseJsonArray() != null) {
						response = jsonArrayToString(step.getResponseJsonArray());
						strBuffer.append("<p><b>Response:</b>" + "<div id=\"" + myText + "\">" + response + "</div>" + "</p>");
					}
					else {						
						strBuffer.append("<p><b>Response:</b></p>");
					}
					
					// Only a non-empty response gets a copy button and uses up a suffix.
					if (response != null && response.isEmpty() == false) {						
						
						strBuffer.append("<button onclick=\"" + copyContent + "()\">copy response</button>");
						strBuffer.append("<script>");
						// The text is read once from the div's innerHTML when the script runs, and
						// copyContent writes it to the clipboard on click. innerHTML returns
						// markup, so characters escaped by jsonObjectToString are copied in entity
						// form such as &lt;, and clipboard errors fall into the empty catch.
						strBuffer.append("let " + text + " = document.getElementById(\"" + myText + "\").innerHTML;");
						strBuffer.append("const " + copyContent + "= async () => {");
						strBuffer.append("try {");
						strBuffer.append("navigator.clipboard.writeText(" + text + ");");
						strBuffer.append("} catch (err) {");
						strBuffer.append("  }");
						strBuffer.append("}");												
						strBuffer.append("</script>");
						
						// Incremented only when a button was written, so ids stay consecutive
						// across REST steps that have responses.
						mone++;						
					}
					
					strBuffer.append("<p><b>CURL:</b> " + escapeHtml(step.getStringForPostman()) + "</p>");
				}
				else if ("delay".equalsIgnoreCase(step.getStepType()) == true) {
					strBuffer.append("<p><b>Time in Seconds:</b> " + step.getTimeInSeconds() + "</p>");
				}
				else if ("kafka".equalsIgnoreCase(step.getStepType()) == true) {
					strBuffer.append("<p><b>Kafka Server:</b> " + utils.getKafkaServer() + "</p>");
					strBuffer.append("<p><b>Kafka Port:</b> " + utils.getKafkaPort() + "</p>");
					if (utils.isNullOrEmpty(step.getDescription()) == false) {
						strBuffer.append("<p><b>Description:</b> " + step.getDescription() + "</p>");
					}
					strBuffer.append("<p><b>Topic:</b> " + escapeHtml(step.getKafkaTopic()) + "</p>");
					strBuffer.append("<p><b>Message:</b> " + escapeHtml(step.getKafkaMessage()) + "</p>");
				}
																	
				strBuffer.append("<p><b>Step definition from XML:</b></p>");												
				int numOfLines = getNumberOfLinesForTextArea(step.getStepXMLAsString());
									
				strBuffer.append("<textarea rows=\"" + numOfLines + "\" cols=\"200\" style=\"border:none;\">");
				strBuffer.append(escapeHtml(step.getStepXMLAsString()));
				strBuffer.append("</textarea>");
				
				strBuffer.append("</div>");
    			
    		}
    	}
    	
    	strBuffer.append("<br>");
    	strBuffer.append("</div>");
    	strBuffer.append("</div>");
				
		//extra spacer div after the first test only
		if (oneRun == true) {
			if (test.isSuccessToRun() == true) {
				strBuffer.append("<div class=\"success\">");
				strBuffer.append("<br>");
	    		strBuffer.append("</div>");
        	}
			else {
				strBuffer.append("<div class=\"fail\">");
				strBuffer.append("<br>");
        		strBuffer.append("</div>");
        	}	        	
			oneRun = false;
		}
        else {
        	strBuffer.append("<br>");
        }		
		
		return strBuffer;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities after turning any object into text
	 * with String.valueOf. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input
	 * returns null, which string concatenation writes as the word null.
	 */
	private String escapeHtml(Object value) {
		
		if (value == null) {
			return null;
		}
		
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Serialises with json-simple's toString and escapes only > and <, leaving ampersands and
	 * quotes as they are; a null object yields an empty string.
	 */
	protected String jsonObjectToString(JSONObject jsonObject) {
		
		StringBuffer strBuffer = new StringBuffer();
		
		if (jsonObject == null) {
			return strBuffer.toString();
		}
		
		strBuffer.append(jsonObject.toString());
		// replaceAll takes a regex, but < and > have no special meaning there, so they match
		// literally.
		String str = strBuffer.toString().replaceAll(">", "&gt;");
		str = str.replaceAll("<", "&lt;");
		
		return str;
	}
	
	/**
	 * Same escaping as jsonObjectToString, applied to an array; a null array yields an empty
	 * string.
	 */
	protected String jsonArrayToString(JSONArray jsonArray) {
		
		StringBuffer strBuffer = new StringBuffer();
		
		if (jsonArray == null) {
			return strBuffer.toString();
		}
		
		strBuffer.append(jsonArray.toString());
		String str = strBuffer.toString().replaceAll(">", "&gt;");
		str = str.replaceAll("<", "&lt;");
			
		return str;
	}
	
	//true when the test has steps and none of them was run
	protected boolean ifShowTestOnlyWasMarked(Test test) {
		
		if (test == null) {
			return false;
		}
		
		// A null test or a test with no steps returns false, so it keeps its success or fail
		// badge; the first step that ran ends the loop early.
		if (test.getStepList() == null || test.getStepList().size() == 0) {
			return false;
		}
		
		for(int i = 0; i < test.getStepList().size(); i++) {							
			if (test.getStepList().get(i).isRun() == true) {				
				return false;
			}				
		}
									
		return true;				
	}
	
	/**
	 * Stores on each test the sum of end minus start over all its steps, whether they ran or not.
	 * Example: steps of 1200 ms and 800 ms give 2000. Tests without steps keep whatever total they
	 * already had.
	 */
	protected void calculateServicesExectionTime() {
		
		long totalTime = 0;
		ArrayList<Step> stepList = null; 
		
		if (testList == null || testList.size() == 0) {
			return;
		}
		
		for (int i = 0; i < testList.size(); i++) {			
			// Reset for each test so one test's total does not carry into the next.
			totalTime = 0;
			stepList = testList.get(i).getStepList();
			if (stepList != null && stepList.size() > 0) {
				for (int j = 0; j < stepList.size(); j++) {					
					totalTime = totalTime + (stepList.get(j).getEndTimeMS() - stepList.get(j).getStartTimeMS());
				}
				
				testList.get(i).setTotalMiliseconds(totalTime);
			}
		}
	}
	
	/**
	 * Sorts the list passed to setTestList in place, by Test's natural ordering; a null list
	 * throws here.
	 */
	protected void sortTestList() {
		Collections.sort(testList);
	}
	
	/**
	 * Rebuilds testList in three order-keeping passes: parse failures, then parsed tests that
	 * failed to run, then tests that ran successfully. Example: A ok, B run-failed, C parse-failed
	 * and not run, D ok gives C, B, A, D.
	 */
	protected void orderTestList() {
		
		ArrayList<Test> orderedTestList = new ArrayList<Test>();
		
		if (testList == null || testList.size() == 0) {
			return;
		}
		
		//add all parse fails
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).isSuccessToParssFile() == false) {
				orderedTestList.add(testList.get(i));
			}
		}
		
		//add all fail to run
		for (int i = 0; i < testList.size(); i++) {
			// The parse check keeps parse failures out of this group, since the first pass already
			// placed them.
			if (testList.get(i).isSuccessToRun() == false && testList.get(i).isSuccessToParssFile() == true) {
				orderedTestList.add(testList.get(i));
			}
		}
		
		//add all success test
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).isSuccessToRun() == true) {
				orderedTestList.add(testList.get(i));
			}
		}
		
		// The field now points at a new list, so the caller's list is not reordered by this step.
		testList = orderedTestList;
	}
	
	/**
	 * Checks the reportDirectory field, so it relies on execute having assigned it; a null path
	 * makes new File throw, which is logged and reported as false.
	 */
	protected boolean validateDirectory() {
			
		try {			
			File dir = new File(reportDirectory);
			if (dir.exists() == false || dir.isDirectory() == false) {
				return false;
			}			
		}
		catch(Exception ex) {
			logger.catching(ex);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns the text after the last separator of either kind. Example: C:\tests\login.xml gives
	 * login.xml and a/b\c.xml gives c.xml, while a name without separators comes back unchanged;
	 * null or empty gives null.
	 */
	protected String getFileName(String pathAndFile) {
		
		String fileName = pathAndFile;			
		
		if (utils.isNullOrEmpty(pathAndFile) == true) {
			return null;
		}
					
		// lastIndexOf returns -1 when a separator is absent, so comparing both picks whichever
		// occurs later.
		int loc1 = pathAndFile.lastIndexOf('\\');
		int loc2 = pathAndFile.lastIndexOf('/');
		
		if (loc1 > loc2) {
			fileName = pathAndFile.substring(loc1 + 1, pathAndFile.length());
		}
		else if (loc2 != -1) {
			fileName = pathAndFile.substring(loc2 + 1, pathAndFile.length()); 
		}						
				
		return fileName;
	}
	
	/**
	 * Share of tests whose isSuccessToRun is true, to two decimals; for example 3 of 4 gives
	 * 75.00. A null or empty list returns null before any division by zero. DecimalFormat follows
	 * the default locale, so the separator may be a comma.
	 */
	protected String getSuccessPercent() {
		
		int successTests = 0;
		double result = 0;
		DecimalFormat df = null;
		
		if (testList == null || testList.size() == 0) {
			return null;
		}
		
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).isSuccessToRun() == true) {
				successTests = successTests + 1;
			}
		}
		
		// The cast comes before the division, so 3 of 4 gives 0.75 rather than integer 0.
		result = (double)successTests / testList.size() * 100;
		df = new DecimalFormat("0.00");	
		
		return df.format(result);
	}
	
	/**
	 * Returns the line count plus one spare row, capped at 20. Example: a 5-line step gives 6 rows
	 * and a 40-line step gives 20. If trimming or splitting throws, as split does on null text, 15
	 * is returned.
	 */
	protected int getNumberOfLinesForTextArea(String stepStr) {
		
		int numOfLines = 0;
		
		stepStr = utils.strTrim(stepStr);
		
		try {
			// split drops trailing empty strings, so blank lines at the end are not counted.
			String[] stepStrArray = stepStr.split("\n");
			numOfLines = stepStrArray.length;
			numOfLines = numOfLines + 1;
			
			if (numOfLines > 20) {
				numOfLines = 20;
			}
		}
		catch (Exception ex) {
			logger.catching(ex);
			numOfLines = 15;
		}
		
		return numOfLines;
	}

	//getTestRunningTime
	protected String getTestRunningTime(ArrayList<Step> stepList) {
		
		// Sums end minus start for steps marked executed, a flag separate from the isRun used
		// elsewhere, and formats the total through getStepRunnningTime as iTime, so the zero start
		// and end are ignored. Example: executed steps of 1500 and 2700 ms give 4200 ms, shown as
		// 04:20. A null or empty list gives an empty string.
		long testTime = 0;		
		
		if (stepList == null || stepList.size() == 0) {
			return "";
		}		
			
		for (int i = 0; i < stepList.size(); i++) {
			if (stepList.get(i).isExecuted() == true) {
				testTime = testTime + (stepList.get(i).getEndTimeMS() - stepList.get(i).getStartTimeMS());
			}
		}

		return getStepRunnningTime(0,0,testTime);		
	}
	
	//getStepRunnningTime
	protected String getStepRunnningTime(long start, long end, long iTime) {
		
		//MM:SS:MS
		StringBuffer timeBuffer = new StringBuffer();		
		// With iTime -1 the span is end minus start, otherwise iTime itself. The output shows
		// minutes only when non-zero, then two-digit seconds, then the first two digits of the
		// zero-padded three-digit milliseconds, that is hundredths. Example: 125340 ms is 2
		// minutes, 5 seconds and 340 ms, written 2:05:34, and 900 ms gives 00:90.
		long timeInMiliseconds = 0;
		long minutes = 0;
		long seconds = 0;
		long miliseconds = 0;	
		String secondsStr = null;
				
		if (iTime == -1) {
			timeInMiliseconds = end - start;
		}
		else {
			timeInMiliseconds = iTime;
		}
				
		// Minutes are not capped at 60, so 3,700,000 ms shows as 61:40:00.
		minutes = (timeInMiliseconds / 1000 / 60);
		seconds = timeInMiliseconds / 1000 % 60;
		miliseconds = timeInMiliseconds%1000;
		
		//MM:SS:MS
		//minutes
		if (minutes != 0) {
			timeBuffer.append(minutes);
			timeBuffer.append(":");
		}
		
		//seconds
		if (seconds != 0) {
			// Pads 1 to 9 with a leading zero, so 5 seconds prints as 05.
			if (seconds <= 9) {
				timeBuffer.append("0");
			}
			secondsStr = getSecondsStr(seconds);
			timeBuffer.append(secondsStr);
			timeBuffer.append(":");
		}
		else {
			timeBuffer.append("00");
			timeBuffer.append(":");
		}
		
		//miliseconds
		if (miliseconds != 0) {
			// Three digits, so 50 ms gives "05" and 500 ms gives "50".
			String miliStr = String.format("%03d", miliseconds);
			if (miliStr.length() >= 2) {
				timeBuffer.append(miliStr.substring(0, 2));
			}
			else {
				timeBuffer.append("0");
				timeBuffer.append(miliStr);				
			}
		}
		else {
			timeBuffer.append("00");
		}
		
		return timeBuffer.toString();
	}
	
	/**
	 * Keeps at most the first two digits; for non-negative times the % 60 above already limits
	 * seconds to 59.
	 */
	protected String getSecondsStr(long seconds) {
		
		String secStr = null;
		
		secStr = Long.toString(seconds);
		if (secStr.length() > 2) {
			secStr = secStr.substring(0, 2);
		}
		
		return secStr;
	}
	
	/**
	 * Number of tests as text; a null or empty list gives 0.
	 */
	protected String getTessListSize() {
		
		if (testList == null || testList.size() == 0) {
			return "0";
		}
		
		return String.valueOf(testList.size());
	}
	
	/**
	 * Counts tests whose file failed to parse; a null or empty list gives 0.
	 */
	protected String getFailToParse() {
	
		int count = 0;
		
		if (testList == null || testList.size() == 0) {
			return "0";
		}
		
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).isSuccessToParssFile() == false) {
				count = count + 1;
			}
		}
		
		return String.valueOf(count);
	}
	
	/**
	 * Counts tests whose isSuccessToRun is true, whatever their parse state.
	 */
	protected String getTotalSuccessTestXMLs() {
		
		int count = 0;
		
		if (testList == null || testList.size() == 0) {
			return "0";
		}
		
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).isSuccessToRun()) {
				count = count + 1;
			}
		}
		
		return String.valueOf(count);
	}
	
	/**
	 * A test counts once when its parse or its run failed, so a parse failure is counted both here
	 * and in getFailToParse.
	 */
	protected String getTotalFailTestXMLs() {
		
		int count = 0;
		
		if (testList == null || testList.size() == 0) {
			return "0";
		}
		
		for (int i = 0; i < testList.size(); i++) {
			if (testList.get(i).isSuccessToParssFile() == false || testList.get(i).isSuccessToRun() == false) {
				count = count + 1;
			}
		}
		
		return String.valueOf(count);
	}
	
	/**
	 * Counts steps with isSuccess true across tests whose file parsed; steps of unparsed tests are
	 * skipped.
	 */
	protected String getTotalSuccessSteps() {
		
		int count = 0;
		ArrayList<Step> stepList = null;
		
		if (testList == null || testList.size() == 0) {
			return "0";			
		}
		
		for (int i = 0; i < testList.size(); i++) {
			
			//parse file failed
			if (testList.get(i).isSuccessToParssFile() == false) {
				continue;
			}		
			
			stepList = testList.get(i).getStepList();
			if (stepList != null && stepList.size() > 0) {
				for (int j = 0; j < stepList.size(); j++) {
					if (stepList.get(j).isSuccess() == true) {
						count = count + 1;
					}
				}
			}								
		}
		
		return String.valueOf(count);
	}
	
	/**
	 * A failed step must also have isRun true, so steps that never ran are left to
	 * getTotalNotRunSteps.
	 */
	protected String getTotalFailSteps() {
		
		int count = 0;
		ArrayList<Step> stepList = null;
		
		if (testList == null || testList.size() == 0) {
			return "0";			
		}
		
		for (int i = 0; i < testList.size(); i++) {
			
			//parse file failed
			if (testList.get(i).isSuccessToParssFile() == false) {
				continue;
			}		
			
			stepList = testList.get(i).getStepList();
			if (stepList != null && stepList.size() > 0) {
				for (int j = 0; j < stepList.size(); j++) {
					if (stepList.get(j).isSuccess() == false && stepList.get(j).isRun() == true) {
						count = count + 1;
					}
				}
			}								
		}
		
		return String.valueOf(count);
	}
	
	/**
	 * Counts steps with isRun false in parsed tests, skipping tests whose file failed to parse.
	 */
	protected String getTotalNotRunSteps() {
		
		int count = 0;
		ArrayList<Step> stepList = null;
		
		if (testList == null || testList.size() == 0) {
			return "0";			
		}
		
		for (int i = 0; i < testList.size(); i++) {
			
			//parse file failed
			if (testList.get(i).isSuccessToParssFile() == false) {
				continue;
			}		
			
			stepList = testList.get(i).getStepList();
			if (stepList != null && stepList.size() > 0) {
				for (int j = 0; j < stepList.size(); j++) {
					if (stepList.get(j).isRun() == false) {
						count = count + 1;
					}
				}
			}								
		}
		
		return String.valueOf(count);
	}
}

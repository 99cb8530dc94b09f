/*
 * Pairs a test XML string with a step name; both start null and change only through their setters.
 */
package com.velsarex.obj;

public class SearchResults {
	private String testXML = null;
	private String stepName = null;
	
	public String getTestXML() {
		return testXML;
	}
	public void setTestXML(String testXML) {
		this.testXML = testXML;
	}
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
}

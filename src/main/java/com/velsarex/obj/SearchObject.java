/*
 * Plain holder for search criteria: a step type and step name, a service URL, and one header pair
 * and one query pair, each kept as a separate name field and value field. Every field starts null
 * and is only changed through its setter.
 */
package com.velsarex.obj;

public class SearchObject {
	private String stepType = null;
	private String stepName = null;
	private String serviceURL = null;
	/**
	 * Header name and value live in separate fields, so one object carries a single header pair;
	 * the query pair below works the same way.
	 */
	private String headerParameter = null;
	private String headerValue = null;
	private String queryParameter = null;
	private String queryValue = null;


	public String getStepType() {
		return stepType;
	}
	public void setStepType(String stepType) {
		this.stepType = stepType;
	}
	
	public String getStepName() {
		return stepName;
	}
	public void setStepName(String stepName) {
		this.stepName = stepName;
	}
	public String getServiceURL() {
		return serviceURL;
	}
	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}
	public String getHeaderParameter() {
		return headerParameter;
	}
	public void setHeaderParameter(String headerParameter) {
		this.headerParameter = headerParameter;
	}
	public String getHeaderValue() {
		return headerValue;
	}
	public void setHeaderValue(String headerValue) {
		this.headerValue = headerValue;
	}
	
	public String getQueryParameter() {
		return queryParameter;
	}
	public void setQueryParameter(String queryParameter) {
		this.queryParameter = queryParameter;
	}
	public String getQueryValue() {
		return queryValue;
	}
	public void setQueryValue(String queryValue) {
		this.queryValue = queryValue;
	}
}

/*
 * Keeps the create-step form's last entries as fields of a Spring service bean, so under the
 * default singleton scope one instance serves every caller and each write replaces what any
 * earlier request left. Every member is a plain getter or setter with no check or conversion, so
 * values come back exactly as they were stored.
 */
package com.velsarex.utils;

import org.springframework.stereotype.Service;

/**
 * Holds the last values of the create-step form, so the page shows them again when it is opened.
 */
@Service
public class CreateStepManuallyParameters {
	/**
	 * Each text field stays null until its setter is first called, so a reader must allow for null
	 * when the form was never sent.
	 */
	private String stepName = null;
	private String description = null;
	/**
	 * Type, protocol, continue-in-failure and response object type are held as text, not as enums
	 * or a boolean, so whatever code or word the form sent is kept as it is.
	 */
	private String type = null;
	private String protocol = null;
	private String url = null;
	private String headers = null;
	private String params = null;
	private String request = null;
	private String responseStatus = null;
	private String continueInFailure = null;
	private String responseObjectType = null;
	/**
	 * The three test fields are stored on their own; nothing here requires testName when
	 * addTestElement is true.
	 */
	private String testName = null;
	private String testFeature = null;
	private String testDescription = null;
	/**
	 * The flags start false and, unlike the text fields, can never be null.
	 */
	private boolean generateEmptyResponse = false;
	private boolean generateEmptyValidation = false;
	private boolean addTestElement = false;

	public String getStepName() {
		return stepName;
	}

	public void setStepName(String stepName) {
		this.stepName = stepName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHeaders() {
		return headers;
	}

	public void setHeaders(String headers) {
		this.headers = headers;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getContinueInFailure() {
		return continueInFailure;
	}

	/**
	 * Stores the text unchanged; null and an empty string are both accepted.
	 */
	public void setContinueInFailure(String continueInFailure) {
		this.continueInFailure = continueInFailure;
	}

	public String getResponseObjectType() {
		return responseObjectType;
	}

	public void setResponseObjectType(String responseObjectType) {
		this.responseObjectType = responseObjectType;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getTestFeature() {
		return testFeature;
	}

	public void setTestFeature(String testFeature) {
		this.testFeature = testFeature;
	}

	public String getTestDescription() {
		return testDescription;
	}

	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}

	public boolean isGenerateEmptyResponse() {
		return generateEmptyResponse;
	}

	public void setGenerateEmptyResponse(boolean generateEmptyResponse) {
		this.generateEmptyResponse = generateEmptyResponse;
	}

	public boolean isGenerateEmptyValidation() {
		return generateEmptyValidation;
	}

	public void setGenerateEmptyValidation(boolean generateEmptyValidation) {
		this.generateEmptyValidation = generateEmptyValidation;
	}

	public boolean isAddTestElement() {
		return addTestElement;
	}

	public void setAddTestElement(boolean addTestElement) {
		this.addTestElement = addTestElement;
	}
}

/*
 * Builds a StepToCreate from separately entered form fields posted as JSON, and records the raw
 * field values. When createAction is 'create', populateStepDetails checks and converts the fields
 * and returns the first error message or null. Utils then builds the step text and the raw values
 * are stored. For any other action only the raw values are stored. Both branches reply with a JSON
 * status object, and the raw values go into the injected CreateStepManuallyParameters through
 * saveParameters.
 */
package com.velsarex.menu;

import com.velsarex.obj.StepToCreate;
import com.velsarex.utils.CreateStepManuallyParameters;
import com.velsarex.utils.Utils;

import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The ComponentScan of com.velsarex.utils, the package of both injected types, lets Spring find
 * the beans wired below.
 */
@Service
@ComponentScan(value = "com.velsarex.utils")
@RestController
@SuppressWarnings(value = {"unchecked","rawtypes"})
public class CreateStepManual {
	
	@Autowired
	private Utils utils;
	
	// Receives the raw form values; saveParameters calls every one of its setters on each call,
	// passing null for missing text fields.
	@Autowired
	private CreateStepManuallyParameters createStepManuallyParameters;
	
	
	// Handles POST /automaticflows/createstepmanual. createAction is compared case-insensitively,
	// so 'Create' also builds a step; a missing or different value only saves the parameters.
	@RequestMapping(value= "/automaticflows/createstepmanual", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	public String createStepManual(@RequestBody String data ){
		
		JSONObject response = new JSONObject();
		JSONObject request = null;
		StepToCreate step = new StepToCreate();
		String message = null;
		String responseStep=null;
    	
		request = utils.getJSONObject(data);
		if (request == null) {
			response.put("status", "Error");
			response.put("description", "Input is not in json format.");
			return response.toString();
		}
		
		String createAction = (String) request.get("createAction");
		
		if( "create".equalsIgnoreCase(createAction)) {
			message = populateStepDetails(request, step);
			
			// On a validation error nothing is saved and the partly filled step is dropped.
			if(message!= null){
		    	response.put("status", "Error");
	    		response.put("description", message);
				return response.toString();
			}
			
			responseStep = utils.populateResponseStep(step);
			
			// Parameters are saved only after the step was built successfully.
			saveParameters(request);
			
			response.put("status", "Success");
			response.put("description", "Please copy the below to the XML.");
			response.put("responsestep", responseStep);
			

		}
		
		else
		{
			
			
			// Saving without building: values are stored unchecked, and the reply has an empty
			// description and no responsestep.
			saveParameters(request);
			response.put("status", "Success");
    		response.put("description", "");
			
		}
	    
		return response.toString();
		
	}


	// Copies each form field as received into the parameters bean, with no checks. Text fields are
	// cast straight from the JSON, and the three flags fall back to false when missing or not
	// boolean.
	protected void saveParameters(JSONObject requestParameters) {
		
		String stepName=(String)requestParameters.get("stepName");
		createStepManuallyParameters.setStepName(stepName);
		
		String description=(String)requestParameters.get("stepDescription");
		createStepManuallyParameters.setDescription(description);
		
		String type = (String) requestParameters.get("type");
		createStepManuallyParameters.setType(type);
		
		String protocol = (String) requestParameters.get("protocol");
		createStepManuallyParameters.setProtocol(protocol);
		
		String url = (String) requestParameters.get("url");
		createStepManuallyParameters.setUrl(url);
		
		String headers = (String) requestParameters.get("headers");
		createStepManuallyParameters.setHeaders(headers);
		
		String params = (String) requestParameters.get("params");
		createStepManuallyParameters.setParams(params);
		
		String request=(String)requestParameters.get("request");
		createStepManuallyParameters.setRequest(request);
		
		String responseStatus=(String)requestParameters.get("responseStatus");
		createStepManuallyParameters.setResponseStatus(responseStatus);
		
		String continueInFailure = (String) requestParameters.get("contInFailure");
		createStepManuallyParameters.setContinueInFailure(continueInFailure);
		
		String responseObjectType =  (String) requestParameters.get("responseObjectType");
		createStepManuallyParameters.setResponseObjectType(responseObjectType);
		
		    try{
		    	boolean generateEmptyResponse = (boolean) requestParameters.get("emptyResList");
		    	createStepManuallyParameters.setGenerateEmptyResponse(generateEmptyResponse);
		    }catch(Exception ex){
		    	createStepManuallyParameters.setGenerateEmptyResponse(false);
		    }
		    
		    try{
		    	boolean generateEmptyValidation = (boolean) requestParameters.get("emptyValidationsList");
		    	createStepManuallyParameters.setGenerateEmptyValidation(generateEmptyValidation);
		    }catch(Exception ex){
		    	createStepManuallyParameters.setGenerateEmptyValidation(false);
		    }
		    
		    try{
		    	boolean addTestElement = (boolean) requestParameters.get("addTestElement");
		    	createStepManuallyParameters.setAddTestElement(addTestElement);
		    }catch(Exception ex){
		    	createStepManuallyParameters.setAddTestElement(false);
		    }
		    
		    String testName = (String) requestParameters.get("testName");
		    createStepManuallyParameters.setTestName(testName);
		    
		    String testFeature= (String) requestParameters.get("testFeature");
		    createStepManuallyParameters.setTestFeature(testFeature);
		    
		    String testDescription = (String) requestParameters.get("testDescription");
		    createStepManuallyParameters.setTestDescription(testDescription);
	}

	// Checks the fields in a fixed order and copies them into step, returning the first error
	// message or null on success. Codes are converted: type '1' is GET and any other non-empty
	// value other than '0' is POST; protocol '1' is http and '2' is https. An error leaves step
	// holding the fields checked before it.
	protected String populateStepDetails(JSONObject request, StepToCreate step) {
		
		String type = null;
		String protocol = null;
		String url = null;
		String name = null;
		String headers = null;
		String params = null;
		String requestObjectString = null;
		JSONObject reqObj = null;
		JSONArray reqArr = null;
		String responseStatus = null;
		String contInFailure = null;
		String responseObjectType = null;
		HashMap<String,String> headersMap = null;
		HashMap<String,String> paramsMap = null;
		boolean emptyResList = false;
		boolean emptyValidationsList = false;
		boolean addTestElement = false;
		String testName = null;
		String stepDescription = null;
		String testFeature = null;
		String testDescription = null;
    	
		name = (String) request.get("stepName");
		
	    if( utils.isNullOrEmpty(name) ){
    		return "Step name is null.";
    	}
	    
	    if (name.length()>50){
    		return "Step name cannot be more than 50 characters.";
    	}
	    step.setName(name);
	    
	    stepDescription = (String) request.get("stepDescription");
	    if( !utils.isNullOrEmpty(stepDescription) ){
    		step.setDescription(stepDescription);
    	}
	    
		type = (String) request.get("type");
		
	    if( utils.isNullOrEmpty(type) || "0".equals(type) ){
    		return "Type is null.";
    	}
	    
	    if( "1".equals(type) )
	    	step.setType("GET");
	    else
	    	step.setType("POST");
	    
	    protocol = (String) request.get("protocol");
	    
	    // equalsIgnoreCase changes nothing for digits; any value other than '1' or '2', including
	    // null, is rejected.
	    if( !"1".equalsIgnoreCase(protocol) && !"2".equalsIgnoreCase(protocol) ){
	    	return "Please select Protocol.";
	    }
	    
		if( "1".equals(protocol) )
			step.setProtocol("http");
		else
			step.setProtocol("https");
			
	    url = (String) request.get("url");
	    
	    if( utils.isNullOrEmpty(url)){
	    	return "url is null.";
	    }
	    
	    if( !url.contains("%SERVER%") ){
	    	return "url must contain '%SERVER%' at start or part of a route.";
	    }
		
		step.setUrl(url);
		
		headers = (String) request.get("headers");
		
	    if( !utils.isNullOrEmpty(headers) ){
	    	// So there are headers
	    	headersMap = utils.populateMapFromStringParams(headers);
	    	// Utils returns null for text it could not parse, which is reported as a structure
	    	// error; empty text sets the headers to null.
	    	if( headersMap == null ){
	    		return "Headers are not in correct structure.";
	    	}
	    	step.setHeaders(headersMap);
	    } else
	    	step.setHeaders(null);

	    params = (String) request.get("params");
	    
	    if( !utils.isNullOrEmpty(params )){
	    	// So there are params
	    	paramsMap = utils.populateMapFromStringParams(params);
	    	if( paramsMap == null){
	    		return "Params are not in correct structure.";
	    	}
	    	step.setParams(paramsMap);
	    }else 
	    	step.setParams(null);
	    
	    requestObjectString = (String) request.get("request");
	    if( !utils.isNullOrEmpty( requestObjectString ) ){
	    	// So there is a request
	    	if(!requestObjectString.startsWith("file:")){
	    		reqObj = utils.getJSONObject(requestObjectString);
	    		if( reqObj == null ){
	    			reqArr = utils.getJSONArray(requestObjectString);
	    			if( reqArr == null ){
	    				HashMap<String,String> map = utils.populateMapFromStringParams(requestObjectString);
	    				if ( map == null ){
	    					return "Request must be json object, map or point to a file.";
	    				}
	    			}
	    		}
	    	}
	    	// So it is a portion of data -> Put as it was.
	    	step.setRequest(requestObjectString);
	    } else
	    	step.setRequest("");
	    
	    responseStatus = (String) request.get("responseStatus");
	    if( utils.isNullOrEmpty(responseStatus) ){
    		return "Response status is null.";
    	}
	    // Checked only as an int; the original string is what gets stored.
	    try{
	    	Integer.parseInt(responseStatus);
	    }catch(Exception ex){
    		return "Response status is not a number.";
	    }
	    step.setResponseStatus(responseStatus);
	    
	    contInFailure = (String) request.get("contInFailure");
	    // Only '1' turns continueInFailure off; a missing value leaves it on.
	    if( "1".equalsIgnoreCase(contInFailure) )
	    	step.setContinueInFailure(false);
	    else
	    	step.setContinueInFailure(true);
	    
	    responseObjectType =  (String) request.get("responseObjectType");
	    if( utils.isNullOrEmpty(responseObjectType) || "0".equals(responseObjectType)  ){
    		return "Response Object Type is null.";
    	}
	    
	    if( "1".equals(responseObjectType) )
	    	step.setResponseObjectType("jsonobject");
	    else
	    	step.setResponseObjectType("jsonarray");
	    
	    // A missing or non-boolean flag gives false through the caught unboxing or cast exception,
	    // here and for the next two flags.
	    try{
	    	emptyResList = (boolean) request.get("emptyResList");
	    	step.setGenerateEmptyResponse(emptyResList);
	    }catch(Exception ex){
	    	step.setGenerateEmptyResponse(false);
	    }
	    
	    try{
	    	emptyValidationsList = (boolean) request.get("emptyValidationsList");
	    	step.setGenerateEmptyValidation(emptyValidationsList);
	    }catch(Exception ex){
	    	step.setGenerateEmptyValidation(false);
	    }
	    
	    try{
	    	addTestElement = (boolean) request.get("addTestElement");
	    	step.setAddTestElement(addTestElement);    	
	    }catch(Exception ex){
	    	step.setAddTestElement(false);
	    }
	    
	    testName = (String) request.get("testName");
	    // Test name and feature are required only when addTestElement is true; their limits of 50
	    // and 20 characters apply whenever they are sent.
	    if( utils.isNullOrEmpty(testName ) && step.isAddTestElement() ){
    		return "Test Name is mandatory if Add Test Element selected.";
    	}
	    
	    if (testName!= null)
	    	if (testName.length()>50){
	    		return "Test Name cannot be more than 50 characters.";
	    	}
	    step.setTestName(testName);
	    
	    testFeature = (String) request.get("testFeature");
	    if( utils.isNullOrEmpty(testFeature) && step.isAddTestElement() ){
    		return "Test Feature is mandatory if Add Test Element selected.";
    	}
	    
	    if (testFeature!= null)
	    	if (testFeature.length()>20){
	    		return "Test Feature cannot be more than 20 characters.";
	    	}
	    step.setFeature(testFeature);
	    
	    testDescription = (String) request.get("testDescription");
	    if( !utils.isNullOrEmpty(testDescription) ){
    		step.setTestDescription(testDescription);
    	}
	    
	    // null tells createStepManual that every check passed.
	    return null;
	}
	
	
	
}

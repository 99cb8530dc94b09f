/*
 * Turns a pasted curl-style command, using options such as -H/--header, --data/--data-urlencode
 * and -X/--request, plus form fields into a StepToCreate and returns it as JSON. The POST handler
 * checks the JSON body field by field and returns {status: Error, description} at the first
 * failure. Otherwise it passes the step to Utils.populateResponseStep and returns {status:
 * Success, responsestep}. Four protected parsers fill the step from the command text: URL and
 * query params, body, headers and HTTP method. The method parser reads the body that setRequest
 * stored, so setRequest must run before setType.
 */
package com.velsarex.menu;

import com.velsarex.obj.StepToCreate;
import com.velsarex.utils.Utils;

import java.util.HashMap;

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
 * Registered both as a service and as a REST controller; the ComponentScan of com.velsarex.utils
 * lets Spring find the Utils bean injected below.
 */
@Service
@ComponentScan(value = "com.velsarex.utils")
@RestController
@SuppressWarnings(value = {"unchecked","rawtypes"})
public class CreateStepFromCode {
	
	// Shared helper for JSON parsing, empty checks, param-map parsing and building the step text;
	// the handler and the parsers all go through it.
	@Autowired
	private Utils utils;
	
	
	// Handles POST /automaticflows/createstepfromcode. The body is taken as a raw String and
	// parsed by Utils, so a body that does not parse gets the 'not in json format' reply. Each
	// check returns at once, so only the first problem is reported.
	@RequestMapping(value= "/automaticflows/createstepfromcode", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	public String createStepFromCode(@RequestBody String data ){
		
		JSONObject response = new JSONObject();
		String responseStep = null;
		
		JSONObject requestData = null;
		String stepRequest = null;
		String stepName = null;
		String stepDescription = null;
		StepToCreate step = new StepToCreate();
		String responseStatus = null;
		String contInFailure = null;
		String responseObjectType = null;
		boolean emptyResList = false;
		boolean emptyValidationsList = false;
		boolean addTestElement = false;
		String testName = null;
		String testFeature = null;
		String testDescription = null;
    	
		requestData = utils.getJSONObject(data);
		if (requestData == null) {
			response.put("status", "Error");
			response.put("description", "Input is not in json format.");
			return response.toString();
		}
		
		stepName = (String) requestData.get("stepName");
		
	    if( utils.isNullOrEmpty(stepName) ){
    		response.put("status", "Error");
    		response.put("description", "Step Name is null.");
    		return response.toString();
    	}
    	
	    // The limit counts Java chars: a 50-character name passes and a 51-character one is
	    // rejected.
	    if (stepName.length()>50){
    		response.put("status", "Error");
    		response.put("description", "Step name cannot be more than 50 characters.");
    		return response.toString();
    	}
	    step.setName(stepName);
	    stepDescription = (String) requestData.get("stepDescription");
	    if( !utils.isNullOrEmpty(stepName) ){
    		step.setDescription(stepDescription);
    	}
	    
		// request holds the whole command text; it is required because the URL, body, headers and
		// method are all parsed from it.
		stepRequest = (String) requestData.get("request");
		
	    if( utils.isNullOrEmpty(stepRequest) ){
    		response.put("status", "Error");
    		response.put("description", "Request is null.");
    		return response.toString();
    	}
	    
	    // The first three parsers leave a step field unset when nothing matches, e.g. a command
	    // with no 'http' or 'HTTP' gets no URL, while setType always sets a method.
	    setURLAndParams(stepRequest, step);
	    setRequest(stepRequest, step);
	    setHeaderParams(stepRequest, step );
	    setType( stepRequest , step );
	    
	    responseStatus = (String) requestData.get("responseStatus");
	    if( utils.isNullOrEmpty(responseStatus) ){
    		response.put("status", "Error");
    		response.put("description", "Response status is null.");
    		return response.toString();
    	}
	    try{
	    	// Parsed only to validate: '200' passes and is stored as the original string, while
	    	// '2xx' or ' 200' with a leading space returns the not-a-number error.
	    	Integer.parseInt(responseStatus);
	    }catch(Exception ex){
	    	response.put("status", "Error");
    		response.put("description", "Response status is not a number.");
    		return response.toString();
	    }
	    step.setResponseStatus(responseStatus);
	    
	    contInFailure = (String) requestData.get("contInFailure");
	    // Only the value '1' sets continueInFailure to false; any other value, including a missing
	    // key, leaves it true.
	    if( "1".equalsIgnoreCase(contInFailure) )
	    	step.setContinueInFailure(false);
	    else
	    	step.setContinueInFailure(true);
	    
	    
	    
	    responseObjectType =  (String) requestData.get("responseObjectType");
	    // '0' counts as no selection; '1' maps to jsonobject and any other non-empty value, e.g.
	    // '2', to jsonarray.
	    if( utils.isNullOrEmpty(responseObjectType) || "0".equals(responseObjectType)  ){
    		response.put("status", "Error");
    		response.put("description", "Response Object Type is null.");
    		return response.toString();
    	}
	    
	    if( "1".equals(responseObjectType) )
	    	step.setResponseObjectType("jsonobject");
	    else
	    	step.setResponseObjectType("jsonarray");
	    
	    
	    // A missing key gives null, and unboxing null throws NullPointerException; a non-boolean
	    // such as the string 'true' throws ClassCastException. Both fall back to false, and the
	    // two flags below work the same way.
	    try{
	    	emptyResList = (boolean) requestData.get("emptyResList");
	    	step.setGenerateEmptyResponse(emptyResList);
	    }catch(Exception ex){
	    	step.setGenerateEmptyResponse(false);
	    }
	    
	    try{
	    	emptyValidationsList = (boolean) requestData.get("emptyValidationsList");
	    	step.setGenerateEmptyValidation(emptyValidationsList);
	    }catch(Exception ex){
	    	step.setGenerateEmptyValidation(false);
	    }
	    
	    try{
	    	addTestElement = (boolean) requestData.get("addTestElement");
	    	step.setAddTestElement(addTestElement);    	
	    }catch(Exception ex){
	    	step.setAddTestElement(false);
	    }
	    
	    testName = (String) requestData.get("testName");
	    // The test name is required only when addTestElement ended up true, but the 50-character
	    // limit below applies whenever a name is sent.
	    if( utils.isNullOrEmpty(testName ) && step.isAddTestElement() ){
    		response.put("status", "Error");
    		response.put("description", "Test Name is mandatory if Add Test Element selected.");
    		return response.toString();
    	}
	    
	    if (testName!= null)
	    	if (testName.length()>50){
	    		response.put("status", "Error");
	    		response.put("description", "Test Name cannot be more than 50 characters.");
	    		return response.toString();
	    	}
	    step.setTestName(testName);
	    
	    testFeature = (String) requestData.get("testFeature");
	    if( utils.isNullOrEmpty(testFeature ) && step.isAddTestElement()){
    		response.put("status", "Error");
    		response.put("description", "Test Feature is mandatory if Add Test Element selected.");
    		return response.toString();
    	}
	    
	    // Feature has a tighter limit of 20 characters, so a 21-character feature is rejected even
	    // when addTestElement is false.
	    if (testFeature!= null)
	    	if (testFeature.length()>20){
	    		response.put("status", "Error");
	    		response.put("description", "Test Feature cannot be more than 20 characters.");
	    		return response.toString();
	    	}
	    step.setFeature(testFeature);
	    
	    testDescription = (String) requestData.get("testDescription");
	    if( !utils.isNullOrEmpty(testDescription ) ){
    		step.setTestDescription(testDescription);
    	}
	    
	    // Reached only after every check passes; the built step text goes back under the
	    // responsestep key.
	    responseStep = utils.populateResponseStep(step);
	    
	    response.put("status", "Success");
		response.put("responsestep", responseStep);
		
		return response.toString();
		
	}
	
	// Collects header name/value pairs from the quoted text after each header option into a map
	// keyed by trimmed name. One prefix is used per command: if '-H ' appears anywhere, '--header
	// ' options are not read. Example: -H 'Accept: application/json' gives Accept ->
	// application/json.
	protected void setHeaderParams(String stepRequest, StepToCreate step) {
		HashMap<String,String> headersMap = new HashMap<String, String>() ;
		int length = 0;
		int i = 0;
		String headerParam = null;
		String headerPrefix = null;
		String name = null;
		String value = null;
		int nameIndex = 0;
		int lenPrefix = 0;
		int startLoc = -1;
		int endLoc = -1;
		int lastIndex = 0;
		
		
		// Check request for headers->
		length = stepRequest.length();
		if( stepRequest.contains("-H ")){
			headerPrefix = "-H ";
			lenPrefix = headerPrefix.length();
		} else if( stepRequest.contains("--header ")){
			headerPrefix = "--header ";
			lenPrefix = headerPrefix.length();
		} else{
			// There is no header in the step request.
			return;
		}
		 
		// lastIndex starts at 0 and moves past the prefix after each match, so indexOf finds the
		// next occurrence; the loop ends when indexOf returns -1.
		while( lastIndex!=-1 ){
			startLoc = -1;
			endLoc = -1;
			lastIndex = stepRequest.indexOf(headerPrefix,lastIndex);
			if( lastIndex != -1){
				// Request has headers
				i = lastIndex;
				// Read until the end of the -H string.
				while(i< length && endLoc==-1){
					char ch = stepRequest.charAt(i);
					// The value runs from the first single quote after the prefix to the next one.
					// With no closing quote the scan reaches the end of the text and the header is
					// skipped.
					if( ch == '\'' ){
						if(startLoc==-1){
							//Then starting
							startLoc=i+1;
							i++;
						}else{
							endLoc=i;
						}
					}else
						i++;
				}
				
				if( startLoc != -1 && endLoc != -1){
					headerParam = stepRequest.substring(startLoc, endLoc);
					// Splits at the first colon only, so 'Host: api:8080' gives name Host and
					// value api:8080. Quoted text with no colon is dropped, and a repeated name
					// keeps its last value.
					nameIndex = headerParam.indexOf(":");
					if( nameIndex != -1){
						//Means that there is header param found in this -H
						name = headerParam.substring(0, nameIndex);
						if(name!=null)
							name = name.trim();
						
						value = headerParam.substring(nameIndex+1,headerParam.length());
						if(value!=null)
							value = value.trim();
						
						headersMap.put(name, value);
					}
				}
				// Advances by the prefix length, 3 for '-H ' or 9 for '--header ', so the same
				// option is not found again.
				lastIndex = lastIndex+lenPrefix;
			}
		}
		
		// The step's headers are left as they were when no valid header was found.
		if(!headersMap.isEmpty()){
			step.setHeaders(headersMap);
		}
	}
	
	
	// Sets the step body from the command. All --data-urlencode values are joined with ';', e.g.
	// 'a=1' and 'b=2' give 'a=1;b=2'. Only when none is found does it take the first quoted value
	// after the first '--data'.
	protected void setRequest(String stepRequest, StepToCreate step) {
		int length = 0;
		int i = 0;
		String request = null;
		int startDataDefinition = 0;
		int startLoc = -1;
		int endLoc = -1;
		int lastIndex = 0;
		StringBuffer requestBuffer = new StringBuffer();
		// Check request for --data-urlencode values->
		length = stepRequest.length();
		while( lastIndex!=-1 ){
			startLoc = -1;
			endLoc = -1;
			lastIndex = stepRequest.indexOf("--data-urlencode",lastIndex);
			if( lastIndex != -1){
				// Request has url-encoded data
				i = lastIndex;
				// Read the quoted value.
				while(i< length && endLoc==-1){
					char ch = stepRequest.charAt(i);
					if( ch == '\'' ){
						if(startLoc==-1){
							//Then starting
							startLoc=i+1;
							i++;
						}else{
							endLoc=i;
						}
					}else
						i++;
				}
				
				if( startLoc != -1 && endLoc != -1){
					request = stepRequest.substring(startLoc, endLoc);
					requestBuffer.append(request+";");
				}
				
				// 16 is the length of '--data-urlencode', so the next search starts after this
				// option.
				lastIndex=lastIndex+16;
				
			}
		}
		
		// Drops the ';' appended after the last value before storing the joined text.
		if( !utils.isNullOrEmpty(requestBuffer.toString()) ){
			request = requestBuffer.toString();
			request = request.substring(0, request.length()-1);
			step.setRequest(request);
			return;
		}
		
		// Till here we didn't create a step in "--data-urlencode" . We have to continue searching for a "--data" option
		startDataDefinition = stepRequest.indexOf("--data");
		
		// indexOf also matches the start of longer options such as '--data-raw' or
		// '--data-urlencode', so any of them can supply the body here.
		if( startDataDefinition != -1){
			// Scanning starts just after the option's first dash. startLoc and endLoc are -1 again
			// here because the loop above reset them on its final pass.
			i = startDataDefinition+1;
			while(i< length && endLoc==-1){
				char ch = stepRequest.charAt(i);
				if( ch == '\'' ){
					if(startLoc==-1){
						//Then starting
						startLoc=i+1;
						i++;
					}else{
						endLoc=i;
					}
				}else
					i++;
			}
			
			if( startLoc != -1 && endLoc != -1){
				request = stepRequest.substring(startLoc, endLoc);
				step.setRequest(request);
			}
		}
		
	}




	protected void setURLAndParams(String stepRequest, StepToCreate step){
		String params=null;
		boolean paramsFound=false;
		HashMap<String,String> paramsMap=null;
		
		int i = 0;
		int length=0;
		int startLoc = stepRequest.indexOf("http");
		int endLoc=-1;
		
		if( startLoc == -1){
			startLoc = stepRequest.indexOf("HTTP");
		}
		
		if( startLoc == -1){
			return;
		}
		
		// Find the end of the url
		length= stepRequest.length();
		// Starting at startLoc+1 is enough because startLoc itself is the 'h' of http.
		i=startLoc+1;
		while(i<length && endLoc == -1){
			char ch = stepRequest.charAt(i);
			// A URL that runs to the end of the text with no space, '?' or quote is not set, and its
			// params are not read.
			if( ch == ' ' || ch == '?' || ch == '\''){
				endLoc=i;
				if(ch=='?')
					paramsFound=true;
			}else
				i++;
		}
		
		if( endLoc != -1)
			step.setUrl(stepRequest.substring(startLoc, endLoc));
		
		
		if( !paramsFound )
			return;
		
		
		//Then find the params if any
		i++;
		// The params begin one character past the '?' where the URL scan stopped.
		startLoc=i;
		endLoc=-1;
		while(i<length && endLoc == -1){
			char ch = stepRequest.charAt(i);
			if( ch == ' ' || ch == '\''){
				endLoc=i;
			}else
				i++;
		}
		
		if( endLoc != -1){
			params=stepRequest.substring(startLoc, endLoc);
			// '&' separators are rewritten to ';' before the string goes to
			// populateMapFromStringParams.
			params = params.replaceAll("&", ";");
			paramsMap = utils.populateMapFromStringParams(params);
			step.setParams(paramsMap);
		}
		
	}
	
	
	// Sets only GET or POST. Another -X method such as PUT matches neither pattern and falls to
	// the body rule, e.g. '-X PUT' with a --data body gives POST.
	protected void setType(String stepRequest,StepToCreate step) {
		// The method is read from the -X or --request option only, so a url, header or body holding
		// the word does not count.
		if( stepRequest.matches("(?s).*(-X|--request)\\s*['\"]?(?i:get)\\b.*") ){
			step.setType("GET");
		}else if ( stepRequest.matches("(?s).*(-X|--request)\\s*['\"]?(?i:post)\\b.*") ){
			step.setType("POST");
		}else{
			// No explicit method: a request body implies POST
			if( utils.isNullOrEmpty(step.getRequest()) )
				step.setType("GET");
			else
				step.setType("POST");
		}
	}



}

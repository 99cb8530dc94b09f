/*
 * Serves mock responses for requests under /wiremock by matching them against mapping definitions
 * held in the shared static list Constants.mappingsList. Each request first checks that the
 * configured Wiremock directory has mappings and responses subfolders. It loads the mapping list
 * through GetAllMappings when that list is empty, then turns the servlet request into a
 * MappingRequest of method, URI and query parameters. findRelevantMappings picks one mapping, and
 * the body file it names is read from the responses folder and returned as JSON with status 200.
 * Failures are reported as a JSON object with "status" and "message" and a 404 or 500 status.
 */
package com.velsarex.mock;

import com.velsarex.exe.GetAllMappings;
import com.velsarex.obj.mock.Mapping;
import com.velsarex.obj.mock.MappingRequest;
import com.velsarex.obj.mock.QueryParameter;
import com.velsarex.utils.Constants;
import com.velsarex.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/wiremock")
public class Wiremock {

	@Autowired
	private Utils utils;
	
	@Autowired
	private GetAllMappings getAllMappings;
	
	/**
	 * The patterns accept /wiremock itself and paths of up to six further segments.
	 */
	@RequestMapping(value={"",  "/", "/*", "/*/*", "/*/*/*", "/*/*/*/*", "/*/*/*/*/*", "/*/*/*/*/*/*"})
	public @ResponseBody ResponseEntity<String> mockResponse(HttpServletRequest request) {
	    HttpHeaders responseHeaders = new HttpHeaders();
	    // check is list not empty
	    // and populate list
	    // if empty return error
	    // if not keep going
	    MappingRequest mappingRequest = new MappingRequest();
	    String responseFileName = null;
	    String fileContent = null;
	    JSONObject responseJson = new JSONObject();
	    JSONArray responseArray = null;
	    File wiremockDir = null;
	    File subFolderCheck = null;
	    
	    // The configuration checks run in order: empty setting, directory, then the mappings and
	    // responses subfolders. Each failure returns 500 before any mapping is looked at.
	    if (utils.isNullOrEmpty(utils.getWiremockDirectory())) {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "Wiremock directory is empty, please define wiremock dirctory in the properties file.");
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
	    }
	    
	    wiremockDir = new File(utils.getWiremockDirectory());
	    
	    if (!wiremockDir.isDirectory()) {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "Wiremock directory as defined in the properties file is not a valid directory.");
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
	    }
	    
	    subFolderCheck = new File(utils.getWiremockDirectory() + "/mappings");
	    if (!subFolderCheck.isDirectory()) {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "mappings directory does not exist under Wiremock directory.");
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
	    }
	    
	    subFolderCheck = new File(utils.getWiremockDirectory() + "/responses");
	    if (!subFolderCheck.isDirectory()) {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "responses directory does not exist under Wiremock directory.");
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
	    }
	    
	    // The list is read from disk only while it is null or empty. Once filled, later requests
	    // reuse it, so edited mapping files are not picked up while it holds entries.
	    if ((Constants.mappingsList == null) || (Constants.mappingsList.size() == 0)) {
	    	Constants.mappingsList = getAllMappings.execute(utils.getWiremockDirectory() + "/mappings");
	    }
	    
	    populateMappingRequest(mappingRequest, request);
	    
	    // Checked again because loading may still yield no mappings. That case is reported as 404
	    // with the folder path.
	    if ((Constants.mappingsList == null) || (Constants.mappingsList.size() <= 0)) {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "Mapping list is empty, No valid files on mapping directory: " + utils.getWiremockDirectory() + "/mappings");
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.NOT_FOUND);
	    }
	    
	    // find matches
		responseFileName = findRelevantMappings(mappingRequest);
		
	    responseHeaders.set("Content-Type", "application/json");
	    
	    
	    if ((responseFileName == null) || (responseFileName.isEmpty())) {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "No mapping found.");
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.NOT_FOUND);
	    }
	    
	    // The mapping supplies only a file name, which is resolved under the responses folder. A
	    // name that is not a regular file there yields 404.
	    responseFileName = utils.getWiremockDirectory() + "/responses/" + responseFileName; 
	    File file = new File(responseFileName);
	    
	    if (file.isFile()) {
	    	// return response
	    	fileContent = utils.getFileContent(file);
	    	// An empty body file returns 200 with the still-empty responseJson, that is "{}".
	    	if (fileContent.isEmpty()) {
	    		return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.OK);
	    	}
	    	// The content is tried as a JSON object first, then as a JSON array. It is reported as
	    	// not JSON, with status 500, only when both parses give null.
	    	responseJson = utils.getJSONObject(fileContent);
	    	
	    	
	    	if (responseJson != null) 
	    		return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.OK);
	    	
	    	responseArray = utils.getJSONArray(fileContent);
	    	
	    	if (responseArray != null) 
	    		return new ResponseEntity<String>(responseArray.toString(), responseHeaders, HttpStatus.OK);
	    	
	    	responseJson = new JSONObject();
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "File: " + responseFileName + " is not in json format");
	    	return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.INTERNAL_SERVER_ERROR);
	    	
	    } else {
	    	responseJson.put("status", "Error");
	        responseJson.put("message", "File not found: " + responseFileName);
	        return new ResponseEntity<String>(responseJson.toString(), responseHeaders, HttpStatus.NOT_FOUND);
	    }
	    

	}
	
	/**
	 * Collects each mapping whose method matches ignoring case, whose URL path matches the request
	 * segment by segment, and whose query rules hold. It returns the body file name of the
	 * matching mapping with the lowest priority number, or null when none qualifies.
	 */
	protected String findRelevantMappings(MappingRequest mappingRequest) {
		String requestMethod = null;
		String requestURL = null;
		String[] requestURLArray = null;
		String[] tempURLArray = null;
		String requestCell = null;
		String tempCell = null;
		boolean equal = true;
		ArrayList<Mapping> tempMappingList = null;
		
		requestMethod = mappingRequest.getMethod();
		requestURL = mappingRequest.getUrl();
		tempMappingList = new ArrayList<Mapping>();
				
	    for (int i = 0; i < Constants.mappingsList.size(); i++) {
	    	Mapping temp = Constants.mappingsList.get(i);
	    	
	    	if (temp.getRequest() != null) {
	    		if ((requestMethod != null) && (requestMethod.equalsIgnoreCase(temp.getRequest().getMethod())) ) {
	    			// check URL;
	    			requestURLArray = requestURL.split("/");
	    			tempURLArray = temp.getRequest().getUrlPath().split("/");
	    			
	    			// The request URI still carries the /wiremock prefix, so it has one more
	    			// segment than the mapping path. "/wiremock/api/users" splits into ["",
	    			// "wiremock", "api", "users"] and "/api/users" into ["", "api", "users"].
	    			// Starting j at 2 then lines request segment j up with mapping segment j - 1.
	    			// Trailing empty segments are dropped by split, so a trailing slash does not
	    			// count.
	    			if (requestURLArray != null && tempURLArray != null && (requestURLArray.length == tempURLArray.length + 1)) {
	    				
	    				equal = true;
	    				for (int j = 2; j < requestURLArray.length; j++) {
	    					requestCell = requestURLArray[j];
	    					
	    					if (tempURLArray.length <= j - 1)
	    						break;
	    					tempCell = tempURLArray[j- 1];
	    					
	    					if ((tempCell.equalsIgnoreCase("*")) || (requestCell.equalsIgnoreCase(tempCell))) {
	    						continue;
	    					} else {
	    						equal = false;
	    						break;
	    					}
	    				}
	    				
	    				if (equal) {
	    					// check query params 
	    					ArrayList<QueryParameter> queryParamList = temp.getRequest().getQueryParametersList();
	    					// Every query rule of the mapping must hold. The named parameter must
	    					// be present in the request and the rule must carry a value, otherwise
	    					// the mapping is dropped. Request parameters without a rule do not
	    					// matter.
	    					if ((queryParamList != null) && (queryParamList.size() > 0)) {
	    						HashMap<String, String> qpHashMap = mappingRequest.getQueryParametersList();
	    						if (qpHashMap != null) {
	    							for (QueryParameter qp : queryParamList) {
	    								String value = qpHashMap.get(qp.getName());
	    								String operator = qp.getOperator();
	    								
	    								if ((value == null) || (qp.getValue() == null)) {
	    									equal = false;
	    									break;
	    								}
	    								
	    								// The operators "start", "contains" and "end" compare
	    								// values case-sensitively. A rule with any other operator
	    								// passes once the parameter is present.
	    								if (operator.equalsIgnoreCase("start")) {
	    									if (!value.startsWith(qp.getValue())) {
	    										equal = false;
	    										break;
	    									}
	    								} else if (operator.equalsIgnoreCase("contains")) {
	    									if (!value.contains(qp.getValue())) {
	    										equal = false;
	    										break;
	    									}
	    								} else if (operator.equalsIgnoreCase("end")) {
	    									if (!value.endsWith(qp.getValue())) {
	    										equal = false;
	    										break;
	    									}
	    								}
	    							} 
	    						} else {
	    							equal = false;
	    						}

	    					} else {
	    						// A mapping without query rules matches only a request that has no
	    						// parsed query parameters.
	    						if ((mappingRequest.getQueryParametersList() != null) && (mappingRequest.getQueryParametersList().size() > 0)) {
	    							equal = false;
	    						}
	    					}
	    					
	    					if (equal)
	    						tempMappingList.add(temp);
	    				} 				
	    			}		
	    		} 
	    	}
	    }
	    
	    if ((tempMappingList == null) || (tempMappingList.size() == 0)) {
	    	return null;
	    } else {
	    	// Need to find the highest priority
	    	Mapping highPriorityMapping = tempMappingList.get(0);
	    	Long maxPriority = highPriorityMapping.getPriority();
	    	
	    	for (int i = 0; i < tempMappingList.size(); i++) {
	    		if (tempMappingList.get(i).getPriority() < maxPriority){
	    			highPriorityMapping = tempMappingList.get(i);
	    			maxPriority = highPriorityMapping.getPriority();
	    		}
	    	}
	    	
	    	return highPriorityMapping.getResponse().getBodyFileName();
	    }
	}
	
	/**
	 * Copies the URI and method from the servlet request and parses the raw query string into a
	 * name-to-value map. The map is set only when at least one pair was parsed, so a request with
	 * no usable parameters keeps the MappingRequest default.
	 */
	protected void populateMappingRequest(MappingRequest mappingRequest, HttpServletRequest request) {
		String queryParamAsString = null;
		
		mappingRequest.setUrl(request.getRequestURI());
		mappingRequest.setMethod(request.getMethod());
		
		queryParamAsString = request.getQueryString();
		
		if (utils.isNullOrEmpty(queryParamAsString))
			return;
		
		String[] paramsArray = null;
		paramsArray = queryParamAsString.split("&");
		
		if ((paramsArray == null) || (paramsArray.length == 0)) {
			return;
		}
		
		HashMap<String, String> queryParamsHash = new HashMap<String, String>();
		
		for(int i = 0; i < paramsArray.length; i++) {
			String temp = paramsArray[i];
			// Pairs without '=' or with an empty value, like "flag" or "a=", are skipped. "a=b=c"
			// keeps "b", and a repeated name keeps its last value. Values stay exactly as they
			// appear in the raw query string.
			String[] keyValue = temp.split("=");
			if ((keyValue != null) && (keyValue.length >= 2)) {
				queryParamsHash.put(keyValue[0], keyValue[1]);
			}
		}
		
		if (!queryParamsHash.isEmpty())
			mappingRequest.setQueryParametersList(queryParamsHash);
		
	}
	

}

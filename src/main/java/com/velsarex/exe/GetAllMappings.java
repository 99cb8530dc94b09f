/*
 * Loads WireMock-style JSON mapping files from one directory into Mapping objects. execute lists
 * the directory's .json files and reads each into a single string. It parses each string with
 * utils.getJSONObject and converts each object through getMappingObject into a request (method,
 * URL path, query-parameter matchers) and a response (status, body file, headers), plus an
 * optional priority. A file that does not parse, or an object lacking a request, method or URL
 * path, is skipped without stopping the rest. Null is returned when the directory is invalid,
 * holds no .json files or none of them parse.
 */
package com.velsarex.exe;

import com.velsarex.obj.mock.Header;
import com.velsarex.obj.mock.Mapping;
import com.velsarex.obj.mock.QueryParameter;
import com.velsarex.obj.mock.Request;
import com.velsarex.obj.mock.Response;
import com.velsarex.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetAllMappings {
	private static final Logger logger = LogManager.getLogger(GetAllMappings.class);
	
	@Autowired
	private Utils utils;
	
	/**
	 * The result can be empty but not null when files parsed yet every object was rejected by
	 * getMappingObject.
	 */
	public ArrayList<Mapping> execute(String dirStr) {
		ArrayList<Mapping> mappingList = null;
		Mapping mapping = null;
		ArrayList<String> filesStrList = null;
		File directory = null;
		ArrayList<JSONObject> jsonObjList = null;
		
		directory = new File(dirStr);
		if (directory.isDirectory() == false) {
			logger.error("Error: wiremock direcotry is not a valid directory.");
			return null;
		}
		
		filesStrList = getFiles(directory);
		if(filesStrList == null || filesStrList.size() == 0) {
			logger.error("Error: wiremock direcotry is empty or not include json files.");
			return null;
		}
		
		// getJsonObjects never returns null, so this null check only triggers when no file parsed.
		jsonObjList = getJsonObjects(filesStrList);
		if(jsonObjList == null || jsonObjList.size() == 0) {
			return null;
		}
		
		mappingList = new ArrayList<Mapping>();
		for(JSONObject jsonObj : jsonObjList) {
			mapping = this.getMappingObject(jsonObj);
			if(mapping != null) {
				mappingList.add(mapping);
			}
		}
		
		return mappingList;
	}
	
	//example of json mapping file:
	//{
	//	"request": {
	//		"method": "GET",
	//		"queryParameters": {
	//			"regnum": {
	//				"start": "12"
	//			},
	//			"make": {
	//				"contains": "two"
	//			}
	//		},
	//		"urlPath": "/sample/car/carService/carDetails/carDetails"
	//	},
	//	"response": {
	//		"status": 200,
	//		"headers": {
	//			"Content-Type": "application/json"
	//		},
	//		"bodyFileName": "result.json"
	//	},
	//	"priority": 1
	//}
	
	protected Mapping getMappingObject(JSONObject jsonObj) {
		// Returns null when the request object, its method or its urlPath is missing or empty, and
		// the caller then drops that mapping.
		ArrayList<QueryParameter> queryParametersList = null;
		Mapping mapping = null;
		
		if(jsonObj == null) {
			return null;
		}
		
		mapping = new Mapping();
		
		JSONObject request = (JSONObject) jsonObj.get("request");
		if(request == null) {
			return null;
		}
		
		Request requestObj = new Request();
		
		String method = (String) request.get("method");
		if(utils.isNullOrEmpty(method)) {
			return null;
		}
		
		String urlPath = (String) request.get("urlPath");
		if(utils.isNullOrEmpty(urlPath)) {
			return null;
		}
		
		requestObj.setMethod(method);
		requestObj.setUrlPath(urlPath);
		
		mapping.setRequest(requestObj);
		
		JSONObject response = (JSONObject) jsonObj.get("response");
		
		Response responseObj = new Response();
		
		// json-simple parses whole numbers as Long, so status and priority are read as Long rather
		// than Integer.
		Long status = (Long) response.get("status");
		String bodyFileName = (String) response.get("bodyFileName");
		
		responseObj.setStatus(status);
		responseObj.setBodyFileName(bodyFileName);
		
		JSONObject responseHeaders = (JSONObject) response.get("headers");
		
		if(responseHeaders != null) {
			//read headers as key and value
			Set<String> names = responseHeaders.keySet();
			if(names != null && names.size() > 0) {
				ArrayList<Header> headerList = new ArrayList<Header>();
				
				// Each header value is cast to String, so a non-string value such as a number
				// throws ClassCastException.
				for(String name : names) {
					Header header = new Header();
					String value = (String) responseHeaders.get(name);
					header.setName(name);
					header.setValue(value);
					headerList.add(header);
				}
				
				responseObj.setHeaders(headerList);
			}
		}
		
		Long priority = (Long) jsonObj.get("priority");
		
		// A mapping without a priority key keeps whatever default Mapping has.
		if(priority != null) {
			mapping.setPriority(priority);
		}
		
		//read query parameters list
		JSONObject queryParamObj = (JSONObject) request.get("queryParameters");
		// The parameter list stays null when the request has no queryParameters key, and is empty
		// when none of its entries qualify.
		if(queryParamObj != null) {
			
			queryParametersList = new ArrayList<QueryParameter>();
			
			Set<String> names = queryParamObj.keySet();
			
			for(String name : names) {
				QueryParameter queryParameter = new QueryParameter();
				queryParameter.setName(name);
				
				JSONObject queryParam = (JSONObject) queryParamObj.get(name);
				// For "regnum": {"start": "12"} the operator is start and the value is "12", so
				// the parameter is kept.
				String operator = getOperator(queryParam);
				queryParameter.setOperator(operator);
				if(operator != null) {
					String value = (String) queryParam.get(operator);
					queryParameter.setValue(value);
				}
				
				// A parameter is kept only when name, operator and value are all present; an
				// unknown operator leaves both operator and value null, so the entry is dropped.
				if(!utils.isNullOrEmpty(queryParameter.getName()) && 
					!utils.isNullOrEmpty(queryParameter.getValue()) && 
					!utils.isNullOrEmpty(queryParameter.getOperator())) {
					queryParametersList.add(queryParameter);
				}
			}
		}
		
		requestObj.setQueryParametersList(queryParametersList);
		mapping.setResponse(responseObj);
		return mapping;
	}

	// in each query param there is a structure like: "queryParameters": {
	//								  "qNum2": {
	//									"start": "9"
	//								  },
	//								  "qNum3": {
	//									"contains": "6"
	//								  },
	//								  "qNum4": {
	//									"end": "12"
	//								  }
	//								},
	//
	//if none of the operators in the struct above exists then it returns null
	protected String getOperator(JSONObject queryParam) {
		// Keys are tried in the order start, contains, end, and the first present wins, so
		// {"start": "1", "end": "9"} yields start.
		String temp = null;
		
		temp = (String) queryParam.get("start");
		if(temp != null) {
			return "start";
		}
		
		temp = (String) queryParam.get("contains");
		if(temp != null) {
			return "contains";
		}
		
		temp = (String) queryParam.get("end");
		if(temp != null) {
			return "end";
		}
		
		logger.error("Error: the operator of query parameter must be: start, contains or end.");
		return null;
	}

	protected ArrayList<JSONObject> getJsonObjects(ArrayList<String> files) {
		ArrayList<JSONObject> jsonObjList = null;
		JSONObject jsonObject = null;
		
		jsonObjList = new ArrayList<JSONObject>();
		
		for(String file : files) {
			// An unreadable file gives a null string, and the object from utils.getJSONObject
			// decides whether that file is kept.
			String fileStr = getFileContentAsString(file);
			jsonObject = utils.getJSONObject(fileStr);
			if(jsonObject != null) {
				jsonObjList.add(jsonObject);
			} else {
				logger.error("Error: Cannot load mapping json object from file name: " + file + ". File is not in json format.");
			}
		}
		
		return jsonObjList;
	}

	protected String getFileContentAsString(String fileStr) {
		StringBuilder stringBuilder = new StringBuilder();
		File file = null;
		BufferedReader reader = null;
		
		file = new File(fileStr);
		
		try {         
			reader = new BufferedReader( new FileReader (file.getAbsoluteFile()) );
            String line = null;
            while( ( line = reader.readLine() ) != null ) {
                // Line breaks are dropped when lines are appended, which JSON tolerates between
                // tokens.
                stringBuilder.append(line);
            }           
            reader.close();
         } catch (Exception ex) {
        	logger.catching(ex);
        	return null;
         } finally {
			try {
				if(reader != null) {
					// Closing again in finally releases the reader when readLine threw before the
					// close inside the try.
					reader.close();
				}
			} catch(Exception e) {
				//do nothing
			}
         }
		
		return stringBuilder.toString();
	}

	protected ArrayList<String> getFiles(File dir) {
		ArrayList<String> ls = new ArrayList<String>();
		
		if(dir.isDirectory()) {
			// Only direct children are scanned, with no recursion into subdirectories, and the
			// .json match is case-sensitive.
			for(File fObj : dir.listFiles()) {
				if(fObj.isDirectory() == false && fObj.getAbsolutePath().endsWith(".json")) {
					ls.add(String.valueOf(fObj));
				}
			}
		} else {
			return null;
		}
		
		return ls;
	}
}

/*
 * Turns a Swagger YAML document and a semicolon-separated list of service paths into an XML test
 * template, returned inside a JSON status object. The POST handler checks the JSON request and
 * parses the YAML with SwaggerParser. It then calls generateXMLTest, which looks up each path and
 * builds one step for each GET and POST operation through createStepFromOperation. That method
 * fills in the protocol, the URL, the header and query parameter names and a 2xx response code,
 * using the two helper methods. Messages for paths that are not found go into a StringHolder,
 * which the handler reports as the description.
 */
package com.velsarex.menu;

import com.velsarex.obj.StringHolder;
import com.velsarex.utils.Utils;

import io.swagger.models.Operation;
import io.swagger.models.Path;
import io.swagger.models.Response;
import io.swagger.models.Scheme;
import io.swagger.models.parameters.Parameter;
import io.swagger.parser.SwaggerParser;
import io.swagger.parser.util.SwaggerDeserializationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Service
@ComponentScans({ @ComponentScan("com.velsarex.utils"), @ComponentScan("com.velsarex.xml"),@ComponentScan("com.velsarex.exe")})
@RestController
public class GenerateTestFromYaml {
	
	private static final Logger logger = LogManager.getLogger(GenerateTestFromYaml.class);
	
	@Autowired
	private Utils utils;
	
	// Every outcome, errors included, comes back as a JSON string with "status" and "description".
	// Errors appear only in the body. Checks run in order: null body, non-JSON body, empty
	// yamlContent, empty services, parse failure, no paths.
	@RequestMapping(value = "/automaticflows/generatetestfromyaml", method = {RequestMethod.POST},consumes="application/json",produces="application/json")
    public String generateTestFromYaml(@RequestBody String data) {
		JSONObject response=new JSONObject();
		JSONObject request=null;
		String yamlContent=null;
		String services=null;
		SwaggerParser parser=null;
		SwaggerDeserializationResult result=null;
		StringHolder errMsgHolder=new StringHolder();
		if(data==null) {
			response.put("status", "Error");
			response.put("description", "Please populate YAML Content and Services.");
			return response.toString();
		}
		request=utils.getJSONObject(data);
		if(request==null) {
			response.put("status", "Error");
			response.put("description", "Input is not in json format.");
			return response.toString();
		}
		yamlContent=(String) request.get("yamlContent");
		services=(String) request.get("services");
		if(utils.isNullOrEmpty(yamlContent)) {
			response.put("status", "Error");
			response.put("description", "Please populate YAML Content.");
			return response.toString();
		}
		if(utils.isNullOrEmpty(services)) {
			response.put("status", "Error");
			response.put("description", "Please populate Services.");
			return response.toString();
		}
		try {
			parser=new SwaggerParser();
			result=parser.readWithInfo(yamlContent);
		}catch(Exception ex) {
			response.put("status", "Error");
			response.put("description", "Failed to parse yaml.");
			return response.toString();
		}
		if(result==null || result.getSwagger()==null) {
			response.put("status", "Error");
			response.put("description", "Failed to parse yaml.");
			return response.toString();
		}
		if(result.getSwagger().getPaths()==null) {
			response.put("status", "Error");
			response.put("description", "No services found in yaml.");
			return response.toString();
		}
		// A null buffer means no step was built. The holder then carries the not-found messages,
		// which can be empty when the paths exist but have no GET or POST.
		StringBuffer strBuffer=generateXMLTest(result,services,errMsgHolder);
		if(strBuffer==null) {
			response.put("status", "Error");
			response.put("description",errMsgHolder.getStr());
			response.put("responseTest","");
			return response.toString();
		}
		response.put("status", "Success");
		// A success can still carry messages. For example, "/a;/b" where only /a exists gives
		// status Success with "Cannot find service: /b." as the description.
		if(utils.isNullOrEmpty(errMsgHolder.getStr())) {
			response.put("description", "Success to create xml test template.");
		}else {
			response.put("description",errMsgHolder.getStr());
		}
		response.put("responseTest", strBuffer.toString());
		return response.toString();
	}
	
	// Returns the full test XML, or null when no step was built. Found paths add steps; missing
	// paths add messages. Both are collected across all listed services before anything is
	// returned.
	protected StringBuffer generateXMLTest(SwaggerDeserializationResult result,String services,StringHolder errMsgHolder) {
		StringBuffer testBuffer=new StringBuffer();
		StringBuffer stepBuffer=new StringBuffer();
		StringBuffer errMessages=new StringBuffer();
		String[] servicesArray=null;
		String servicePath=null;
		Path path=null;
		String basePath="";
		List<Scheme> schemeList=null;
		// A document that declares no scheme is taken as http.
		String scheme="http";
		if(result.getSwagger().getBasePath()!=null) {
			basePath=result.getSwagger().getBasePath();
		}
		schemeList=result.getSwagger().getSchemes();
		// Only the first scheme the document declares is used as the default for every step. An
		// operation can override it in createStepFromOperation.
		if(schemeList!=null && schemeList.size()>0) {
			scheme=schemeList.get(0).toValue();
		}
		// For example, "/users;;/orders" splits into "/users", "" and "/orders". The empty piece
		// is skipped by the check below.
		servicesArray=services.split(";");
		for(int i=0;i<servicesArray.length;i++) {
			if(utils.isNullOrEmpty(servicesArray[i])) {
				continue;
			}
			servicePath=servicesArray[i];
			if(!utils.isNullOrEmpty(servicePath)) {
				servicePath=utils.strTrim(servicePath);
			}
			// The lookup needs an exact key match against the document's paths. The base path must
			// not be part of the requested service.
			path=result.getSwagger().getPath(servicePath);
			if(path==null) {
				errMessages.append(System.getProperty("line.separator"));
				errMessages.append("Cannot find service: "+servicePath+". ");
				errMessages.append(System.getProperty("line.separator"));
			}
			else {
				// Only GET and POST operations become steps; any other method on the path is
				// ignored. Each step is followed by two line separators so that steps stay
				// visually apart.
				if(path.getGet()!=null) {
					StringBuffer temp=createStepFromOperation(path.getGet(),servicePath,"GET",basePath,scheme);
					if(temp!=null && !utils.isNullOrEmpty(temp.toString())) {
						stepBuffer.append(temp);
						stepBuffer.append(System.getProperty("line.separator"));
						stepBuffer.append(System.getProperty("line.separator"));
					}
				}
				if(path.getPost()!=null) {
					StringBuffer temp=createStepFromOperation(path.getPost(),servicePath,"POST",basePath,scheme);
					if(temp!=null && !utils.isNullOrEmpty(temp.toString())) {
						stepBuffer.append(temp);
						stepBuffer.append(System.getProperty("line.separator"));
						stepBuffer.append(System.getProperty("line.separator"));
					}
				}
			}
		}
		// The wrapper always uses an empty name and the fixed feature "Sanity". These are left for
		// the user to edit.
		testBuffer.append("<test name=\"\" feature=\"Sanity\">");
		testBuffer.append(System.getProperty("line.separator"));
		testBuffer.append(System.getProperty("line.separator"));
		testBuffer.append(stepBuffer.toString());	
		testBuffer.append("</test>");
		// Messages are stored before the empty check, so the caller can report them even when null
		// is returned.
		errMsgHolder.setStr(errMessages.toString());
		if(utils.isNullOrEmpty(stepBuffer.toString())) {
			return null;
		}
		return testBuffer;
	}
	
	// Builds one step element. An operation-level scheme takes precedence over the document
	// scheme. The URL is "%SERVER%" followed by basePath and servicePath, so base path "/api" and
	// service "/users" give "%SERVER%/api/users".
	protected StringBuffer createStepFromOperation(Operation operation,String servicePath,String type,String basePath,String baseScheme) {
		String headerParams=null;
		String queryParams=null;
		StringBuffer result=new StringBuffer();
		result.append("  <step name=\"\">");
		result.append(System.getProperty("line.separator"));
		result.append("    <type>"+type+"</type>");
		result.append(System.getProperty("line.separator"));
		if(operation.getSchemes()!=null && operation.getSchemes().size()>0) {
			result.append("    <protocol>"+operation.getSchemes().get(0).toValue()+"</protocol>");
		}
		else {
			result.append("    <protocol>"+baseScheme+"</protocol>");
		}
		result.append(System.getProperty("line.separator"));
		result.append("    <url>%SERVER%"+basePath+servicePath+"</url>");
		result.append(System.getProperty("line.separator"));
		headerParams=getParameters(operation.getParameters(),"header");
		// The headers element is written only when at least one header parameter exists; the same
		// rule applies to params below.
		if(!utils.isNullOrEmpty(headerParams)) {
			result.append("    <headers>"+headerParams+"</headers>");
			result.append(System.getProperty("line.separator"));
		}
		queryParams=getParameters(operation.getParameters(),"query");
		if(!utils.isNullOrEmpty(queryParams)) {
			result.append("    <params>"+queryParams+"</params>");
			result.append(System.getProperty("line.separator"));
		}
		String responseStatus=getResponseCode(operation.getResponses());
		// When no 2xx code is declared, an empty responseStatus element is still written, so the
		// element is always present.
		if(responseStatus!=null) {
			result.append("    <responseStatus>"+responseStatus+"</responseStatus>");
			result.append(System.getProperty("line.separator"));
		}else {
			result.append("    <responseStatus></responseStatus>");
			result.append(System.getProperty("line.separator"));
		}
		result.append("    <continueInFailure>false</continueInFailure>");
		result.append(System.getProperty("line.separator"));
		
		result.append("    <responseObjectType>jsonobject</responseObjectType>");
		result.append(System.getProperty("line.separator"));
		
		result.append("  </step>");
		return result;
	}
	
	// Returns the first response key starting with "2", in the map's iteration order. For keys
	// "200", "201" and "404", it is whichever 2xx key comes first in that order. Keys such as
	// "default" never match.
	protected String getResponseCode(Map<String,Response> responseMap) {
		Set responseSet=null;
		if(responseMap==null || responseMap.size()==0) {
			return null;
		}
		responseSet=responseMap.keySet();
		ArrayList<String> stringsList = new ArrayList<String>(responseSet);
		for(int i=0;i<stringsList.size();i++) {
			if(stringsList.get(i).startsWith("2")) {
				return stringsList.get(i);
			}
		}
		return null;
		
	}
	
	// Lists each parameter whose location matches type, ignoring case, as "name=;" with an empty
	// value. For example, query parameters limit and offset give "limit=;offset=;". It returns
	// null for a null or empty list and an empty string when nothing matches; the caller omits the
	// element in both cases.
	protected String getParameters(List<Parameter> paramList,String type) {
		StringBuffer strParamList=null;
		if(paramList==null || paramList.size()==0) {
			return null;
		}
		strParamList=new StringBuffer();
		for(int i=0;i<paramList.size();i++) {
			if(type.equalsIgnoreCase(paramList.get(i).getIn()) ) {
				strParamList.append(paramList.get(i).getName()+"=;");
			}
		}
		
		return strParamList.toString();
	}

}

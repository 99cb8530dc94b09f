/*
 * Describes one step of a test. It holds the request details (type, URL, headers, params, body,
 * content type), Kafka and proxy settings, response and validation lists, and retry settings. It
 * also holds run-time results: success and run flags, an error message, the parsed JSON response
 * and start and end times. clone copies the definition part of another Step, deep-copying the
 * maps, the response and validation lists and the retry settings, but not the run-time state.
 * getStringForPostman renders the request as a curl command line, combining the URL with
 * getParamsForPostman and getHeadersForPostman.
 */
package com.velsarex.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Step {
	private String stepXMLAsString = null;
	private String name = null;
	private String type = null;
	private String protocol = null;
	private String url = null;
	/**
	 * Null and empty maps are treated alike: cloneHashMap turns an empty map into null, and
	 * getParamsForPostman adds no query string for either.
	 */
	private HashMap<String, String> headers = null;
	private HashMap<String, String> params = null;
	private String request = null;
	private boolean continueInFailure = false;
	private String responseStatus = null;
	private String responseObjectType = null;
	private String httpHeaderResposne = null;
	private ArrayList<Response> responseList = null;
	private ArrayList<Validation> validationList = null;
	private String contentType = null;
	private String description = null;
	/**
	 * clone copies this into a new RetryInFailure rather than sharing it, and it stays null when
	 * the source has none.
	 */
	private RetryInFailure retryInFailure = null;  
	/**
	 * Has no initializer, so it is false on a new Step. clone does not copy it, nor
	 * generateEmptyResponse, skip, the JSON response fields, the success and run flags, the error
	 * message, the execution status or the timing fields.
	 */
	private boolean executed;
	private boolean generateEmptyResponse = false;
	private String timeInSeconds = null;
	private String stepType = null;
	//Kafka Data
	private String kafkaServer = null;
	private String kafkaPort = null;
	private String kafkaTopic = null;
	private String kafkaMessage = null;
	private boolean useProxy = false;
	/**
	 * Proxy host defaults to an empty string and port to 0 rather than null; clone copies both
	 * along with useProxy.
	 */
	private String proxyServer = "";
	private int proxyPort = 0;
	private boolean skip = false;
	
	/*
	 * In case the response is the JSON object, we convert it to be JSONObject
	 */
	private JSONObject responseJsonObject = null; 

	/*
	 * In case the response json is array, we save the JSON object
	 */
	private JSONArray responseJsonArray = null; 

	private boolean isSuccess;
	private boolean isRun = false;
	private String errorMessage = null;

	//Summary variables
	private String responseExecutionStatus = null;
	/**
	 * Start and end times in milliseconds stay 0 until their setters are called.
	 */
	private long startTimeMS = 0 ;
	private long endTimeMS  = 0 ;

	/**
	 * Copies the definition of step into this one. Strings and flags are assigned directly, and
	 * headers and params go through cloneHashMap. Each Response and Validation is copied into a
	 * new object through its own clone, so the lists are not shared with the source. Fields not
	 * assigned here keep whatever this Step already held, which for a fresh Step means the
	 * defaults.
	 */
	public void clone(Step step){
		this.stepXMLAsString = step.getStepXMLAsString();
		this.stepType = step.getStepType();
		this.name = step.getName();
		this.type = step.getType();
		this.protocol = step.getProtocol();
		this.url = step.getUrl();
		this.headers = cloneHashMap(step.getHeaders());
		this.params = cloneHashMap(step.getParams());
		this.request = step.getRequest();

		this.continueInFailure = step.isContinueInFailure();
		this.responseStatus = step.getResponseStatus();
		this.responseObjectType = step.getResponseObjectType();
		this.httpHeaderResposne = step.getHttpHeaderResposne();
		this.timeInSeconds = step.getTimeInSeconds();
		
		this.kafkaServer = step.getKafkaServer();
		this.kafkaPort = step.getKafkaPort();
		this.kafkaTopic = step.getKafkaTopic();
		this.kafkaMessage = step.getKafkaMessage();
		this.useProxy = step.getUseProxy();
		this.proxyServer = step.getProxyServer();
		this.proxyPort = step.getProxyPort();

		// A null or empty source list leaves responseList untouched, so on a fresh Step it stays
		// null rather than becoming an empty list; validationList below behaves the same.
		if(step.getResponseList()!=null && step.getResponseList().size()>0){
			responseList = new ArrayList<Response>();
			for(int i=0;i<step.getResponseList().size();i++){
				Response response = new Response(); 
				response.clone(step.getResponseList().get(i));
				responseList.add(response);
			}
		}
		
		if(step.getValidationList()!=null && step.getValidationList().size()>0){
			validationList = new ArrayList<Validation>();
			for(int i=0;i<step.getValidationList().size();i++){
				Validation validation = new Validation(); 
				validation.clone(step.getValidationList().get(i));
				validationList.add(validation);
			}
		}
		this.contentType = step.getContentType();
		this.description = step.getDescription();

		if(step.getRetryInFailure()!=null){
			this.retryInFailure = new RetryInFailure();
			this.retryInFailure.clone(step.getRetryInFailure());
		}

	}
	
	/**
	 * Returns a new map with the same entries, or null when the input is null or empty. Keys and
	 * values are the same String objects, since strings are immutable. Example: {} gives null, and
	 * {k=v} gives a separate map {k=v}.
	 */
	public HashMap<String, String> cloneHashMap(HashMap<String, String> hashToClone){
		HashMap<String, String> hashMap = null;
		if(hashToClone==null || hashToClone.isEmpty()){
			return null;
		}
		
		hashMap = new HashMap<String,String>();
		for (Map.Entry<String,String> set : hashToClone.entrySet()){
			String key = set.getKey();
			String value = set.getValue();	
			hashMap.put(key, value);
		}
		return hashMap;
	}

	public String getStepXMLAsString() {
		return stepXMLAsString;
	}

	public void setStepXMLAsString(String stepXMLAsString) {
		this.stepXMLAsString = stepXMLAsString;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public void setProtocol(String pro) {
		this.protocol = pro;
	}

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}
	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public HashMap<String, String> getParams() {
		return params;
	}
	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	public String getRequest() {
		return request;
	}
	public void setRequest(String request) {
		this.request = request;
	}

	public boolean isContinueInFailure() {
		return continueInFailure;
	}
	public void setContinueInFailure(boolean continueInFailure) {
		this.continueInFailure = continueInFailure;
	}

	public String getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getResponseObjectType() {
		return responseObjectType;
	}
	public void setResponseObjectType(String val) {
		this.responseObjectType = val;
	}

	public String getHttpHeaderResposne() {
		return httpHeaderResposne;
	}
	public void setHttpHeaderResposne(String httpHeaderResposne) {
		this.httpHeaderResposne = httpHeaderResposne;
	}

	public ArrayList<Response> getResponseList() {
		return responseList;
	}
	public void setResponseList(ArrayList<Response> resList) {
		this.responseList = resList;
	}

	public ArrayList<Validation> getValidationList() {
		return validationList;
	}
	public void setValidationList(ArrayList<Validation> valList) {
		this.validationList = valList;
	}

	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String desc) {
		this.description = desc;
	}

	public RetryInFailure getRetryInFailure() {
		return retryInFailure;
	}
	public void setRetryInFailure(RetryInFailure retryInFailure) {
		this.retryInFailure = retryInFailure;
	}

	public boolean isExecuted() {
		return executed;
	}
	public void setExecuted(boolean executed) {
		this.executed = executed;
	}

	public JSONObject getResponseJsonObject() {
		return responseJsonObject;
	}

	public void setResponseJsonObject(JSONObject responseJsonObject) {
		this.responseJsonObject = responseJsonObject;
	}

	public JSONArray getResponseJsonArray() {
		return responseJsonArray;
	}

	public void setResponseJsonArray(JSONArray responseJsonArray) {
		this.responseJsonArray = responseJsonArray;
	}


	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errMsg) {
		this.errorMessage = errMsg;
	}

	public String getResponseExecutionStatus() {
		return responseExecutionStatus;
	}

	public void setResponseExecutionStatus(String responseExecutionStatus) {
		this.responseExecutionStatus = responseExecutionStatus;
	}

	public long getStartTimeMS() {
		return startTimeMS;
	}

	public void setStartTimeMS(long startTimeMS) {
		this.startTimeMS = startTimeMS;
	}

	public long getEndTimeMS() {
		return endTimeMS;
	}

	public void setEndTimeMS(long endTimeMS) {
		this.endTimeMS = endTimeMS;
	}

	public boolean isGenerateEmptyResponse() {
		return generateEmptyResponse;
	}

	public void setGenerateEmptyResponse(boolean generateEmptyResponse) {
		this.generateEmptyResponse = generateEmptyResponse;
	}

	public String getTimeInSeconds() {
		return timeInSeconds;
	}

	public void setTimeInSeconds(String timeInSec) {
		this.timeInSeconds = timeInSec;
	}

	public String getStepType() {
		return stepType;
	}

	public void setStepType(String sType) {
		this.stepType = sType;
	}

	public String getKafkaServer() {
		return kafkaServer;
	}

	public void setKafkaServer(String kServer) {
		this.kafkaServer = kServer;
	}

	public String getKafkaPort() {
		return kafkaPort;
	}

	public void setKafkaPort(String kPort) {
		this.kafkaPort = kPort;
	}

	public String getKafkaTopic() {
		return kafkaTopic;
	}

	public void setKafkaTopic(String kTopic) {
		this.kafkaTopic = kTopic;
	}
	
	public String getKafkaMessage() {
		return kafkaMessage;
	}

	public void setKafkaMessage(String kafkaMsg) {
		this.kafkaMessage = kafkaMsg;
	}
	public boolean getUseProxy() {
		return useProxy;
	}

	public void setUseProxy(boolean uProxy) {
		this.useProxy = uProxy;
	}
	
	public String getProxyServer() {
		return proxyServer;
	}

	public void setProxyServer(String pServer) {
		this.proxyServer = pServer;
	}
	
	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int pPort) {
		this.proxyPort = pPort;
	}

	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	/**
	 * Builds a curl command for the request. The method is GET only when type equals "get"
	 * ignoring case; any other type, including null, yields POST. Example: type get, URL U, params
	 * {a=1}, headers {X=y}, a non-JSON content type and request a=1;b=2 give curl --request GET
	 * 'U?a=1' -H 'X: y'  --data 'a=1&b=2'.
	 */
	public String getStringForPostman(){
		StringBuilder response = new StringBuilder();
		String paramsForPostman = null;
		String headersForPostman = null;

		paramsForPostman = getParamsForPostman();
		response.append("curl ");
		if("get".equalsIgnoreCase(this.type)){
			response.append("--request GET ");
		}else{
			response.append("--request POST ");
		}
		// The query string from getParamsForPostman goes inside the same single quotes as the URL,
		// so both form one shell argument.
		response.append("'"+this.getUrl()+paramsForPostman+"'");
		headersForPostman = getHeadersForPostman();
		response.append(headersForPostman);
		
		// A JSON body is sent unchanged with --data-binary inside $'...' quoting. With any other
		// content type, including null, every semicolon in the body becomes an ampersand before it
		// is sent with --data. No body option is added when request is null.
		if("application/json".equalsIgnoreCase(this.getContentType())){
			if(this.getRequest()!=null){
				response.append(" --data-binary $'"+this.getRequest()+"'");
			}
		}else{ 
			if(this.getRequest()!=null){
				String requestForPostman = this.getRequest().replaceAll(";", "&");
				response.append(" --data '"+requestForPostman+"'");		
			}
		}
		return response.toString();
	}

	/**
	 * Adds one -H 'name: value' option per header, each with a leading and trailing space. Order
	 * follows HashMap iteration, not insertion, and the result is an empty string when headers is
	 * null.
	 */
	protected String getHeadersForPostman(){
		StringBuffer headersForPostman = new StringBuffer();
		if(this.headers!=null){
			for (Map.Entry<String,String> entry : this.headers.entrySet()){
				String name  = entry.getKey();
				String value = entry.getValue();	
				headersForPostman.append(" -H '" + name + ": " + value+"' ");
			}
		}
		return headersForPostman.toString();
	}

	/**
	 * Returns ?name=value pairs joined by &, or an empty string when params is null or empty. Each
	 * pair is written with a trailing &, and substring cuts off the last one, so {a=1,b=2} yields
	 * ?a=1&b=2 or ?b=2&a=1 depending on HashMap order.
	 */
	protected String getParamsForPostman(){
		StringBuffer paramsForPostman = new StringBuffer("");
		if(params!=null && params.size() > 0){
			paramsForPostman.append("?");

			for (Map.Entry<String,String> entry : this.params.entrySet()){
				String name = entry.getKey();
				String value = entry.getValue();	
				paramsForPostman.append(name+"="+value+"&");
			}
			return paramsForPostman.toString().substring(0, paramsForPostman.toString().length()-1);
		}
		return paramsForPostman.toString();
	}	

}

/*
 * Runs one parsed test by walking its steps in order and sending each one, by step type, to an
 * HTTP call, a timed pause or a Kafka send. The run stops at the first step whose handler returns
 * false. Before an HTTP step, %name% placeholders in its url, request, params, headers and
 * response paths are filled from the test's global parameter map. Values pulled from the HTTP
 * response go back into that same map, so later steps can use what earlier ones returned. Helper
 * beans come from a Spring context built from Beans.xml for each run, and step progress is pushed
 * to a messaging topic when a template is injected.
 */
package com.velsarex.exe;

import com.velsarex.http.HttpCallRestTemplate;
import com.velsarex.kafka.KafkaProducerImpl;
import com.velsarex.obj.Response;
import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.obj.Validation;
import com.velsarex.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

/**
 * Registered as the bean "executeTest". The helper fields below, apart from template, are not
 * injected; they are looked up from the context that execute builds.
 */
@Service("executeTest")
@ComponentScan(value = {"com.velsarex.utils"})
public class ExecuteTest {
    
    private static final Logger logger = LogManager.getLogger(ExecuteTest.class);
    
    // Fetched at each HTTP step and passed to executeStep. Afterwards it is read for the status
    // code, headers, body and error message.
    private HttpCallRestTemplate httpCallRestTemplate;
    
    // Set only inside execute, so every helper method that uses it depends on execute having run
    // first.
    private Utils utils;
    
    // Fetched from the context at each Kafka step.
    private KafkaProducerImpl kafkaProducerImpl;
    
    // Replaced at the start of each execute call and closed on every return path that the method
    // shows.
    private ApplicationContext appContext;
    
    // May be null; the null checks in execute then skip the progress messages and the steps still
    // run.
    @Autowired
    private SimpMessagingTemplate template;
    
    public ExecuteTest() {
        
    }
    
    // Returns false only when the file was not parsed or a step stopped the run. Otherwise it
    // returns true even if a step failed under continueInFailure, and that outcome goes to
    // setSuccessToRun instead. One test runs at a time on an instance, as the context that it
    // closes is a field.
    public synchronized boolean execute(Test test) {
        
        // Holds the result of the last handler that ran. A skipped step or an unrecognised step
        // type leaves it unchanged, and it can only still be true there, because a false ends the
        // loop.
        boolean status = true;
        boolean allTestsPass = true;
        
        // Each call builds its own context from Beans.xml and closes it before returning. The step
        // handlers below read appContext and utils, so they depend on this call having run first.
        this.appContext = new ClassPathXmlApplicationContext("Beans.xml");
        // Fetched before the parse check because the random and placeholder helpers all depend on
        // it.
        utils = (Utils) appContext.getBean("utils");
        if (! test.isSuccessToParssFile()) {
            logger.debug("Could not execute test with file name " + test.getFileName() + ". Could not parse file.");
            ((ClassPathXmlApplicationContext) this.appContext).close();
            return false;
        }
        //each time we run a new test we want to randomize new global params from type random
        updateRandomNumOnMap(test.getGlobalParams());
        
        logger.debug("Start executing test file: " + test.getFileName());
        // Steps run strictly in list order, since later steps may read global params that earlier
        // steps wrote.
        for (Step step : test.getStepList()) {

            
            logger.debug("Start executing step name: " + step.getName());
            // Sends a JSON string such as {"name":"start executing step: login"} before the step,
            // and an empty string after it to clear the display.
            if (this.template != null)
                this.template.convertAndSend("/topic/updateService", this.getJSONObject(step.getName()));
            // A skipped step calls no handler, so it is neither timed nor marked as executed.
            if (step.isSkip()) {
                logger.debug("End executing step name: " + step.getName() + ", was skipped");
            }
            //execute http call with rest template
            else if ((utils.isNullOrEmpty(step.getStepType())) || (step.getStepType().equalsIgnoreCase("rest"))) {
                // A missing or empty stepType is treated the same as "rest".
                status = this.setHttpCallRestTemplateAndExecuteStep(test, step); 
            }
            else if (step.getStepType().equalsIgnoreCase("delay")) {
                status = this.executeDelayStep(step);
            }
            else if (step.getStepType().equalsIgnoreCase("kafka")) {
                status = this.executeSendKafkaMessage(test, step);
            }
            if (this.template != null)
                this.template.convertAndSend("/topic/updateService", "");
            logger.debug("End executing step name: " + step.getName() + ", end with status: " + status);
            // From here on the remaining steps never run, and setSuccessToRun is not called for
            // this test.
            if (! status) {
                ((ClassPathXmlApplicationContext) this.appContext).close();
                return false;
            }
        }
        
        // Read only after every step has run, so a step that failed under continueInFailure still
        // makes the test fail here.
        allTestsPass = this.isAllTestsPass(test);
        test.setSuccessToRun(allTestsPass);
        logger.debug("End executing test file: " + test.getFileName());
        ((ClassPathXmlApplicationContext) this.appContext).close();
            
        return true;
    }
    
    // Checks the Kafka host and port first and returns false without timing or marking the step
    // when either is missing. Otherwise it fills placeholders in the message and times the send. A
    // null result from sendMessage means success, and any text is stored as the error. A Kafka
    // failure always returns false, so continueInFailure does not apply to this step type.
    protected boolean executeSendKafkaMessage(Test test, Step step) {
        String errorMessage = null;
        String updatedMessage = null;
        
        this.kafkaProducerImpl = (KafkaProducerImpl) this.appContext.getBean("kafkaProducerImpl");
       
        if ((utils.isNullOrEmpty(step.getKafkaServer())) || (utils.isNullOrEmpty(step.getKafkaPort()))) {
            step.setErrorMessage("Please set kafka host and port in the properites file for sending kafka messages.");
            return false;
        }
        
        updatedMessage = this.replaceGlobalParams(test, step.getKafkaMessage());
        step.setKafkaMessage(updatedMessage);
        // Marked as executed only once the host and port check has passed.
        step.setExecuted(true);
        step.setRun(true);
        Date stepStart = new Date();
        step.setStartTimeMS(stepStart.getTime());
        errorMessage = this.kafkaProducerImpl.sendMessage(step.getKafkaServer(), step.getKafkaPort(), step.getKafkaTopic(), step.getKafkaMessage());
        Date stepEnd = new Date();
        step.setEndTimeMS(stepEnd.getTime());
        
        if (errorMessage == null) {
            step.setSuccess(true);
            return true;
        }
        
        step.setSuccess(false);
        step.setErrorMessage(errorMessage);
        return false;
    }
    
    // timeInSeconds must hold a decimal integer, because Integer.parseInt runs outside the try and
    // any exception it throws leaves execute. Only the sleep is guarded. An interrupted sleep
    // returns false without an end time being recorded.
    protected boolean executeDelayStep(Step step) {
        int seconds = 0;
        
        step.setExecuted(true);
        step.setRun(true);
        Date stepStart = new Date();
        step.setStartTimeMS(stepStart.getTime());
        seconds = Integer.parseInt(step.getTimeInSeconds());
        try {
            // A value of zero or less returns at once, as TimeUnit.sleep does for non-positive
            // timeouts.
            TimeUnit.SECONDS.sleep(seconds);
        }
        catch (Exception ex) {
            logger.error(ex);
            step.setSuccess(false);
            return false;
        }
        Date stepEnd = new Date();
        step.setEndTimeMS(stepEnd.getTime());
        
        step.setSuccess(true);
        return true;
    }
    
    // Prepares an HTTP step and runs it. Random tokens are regenerated first, then global
    // placeholders are filled in params, headers, request body, url and response paths. The call
    // then runs with its retries, and the response is checked. It returns false only when the
    // check fails and the step does not allow continuing.
    protected boolean setHttpCallRestTemplateAndExecuteStep(Test test, Step step) {
        HashMap<String, String> newParamsMap = null;
        HashMap<String, String> newHeaderMap = null;
        String updatedRequest = null;
        boolean executionStatus = true;
        
        this.httpCallRestTemplate = (HttpCallRestTemplate) this.appContext.getBean("httpCallRestTemplate");
        
        //each time we run a new step we want to randomize new headers and new params from type random
        this.updateRandomNumOnMap(step.getParams());
        this.updateRandomNumOnMap(step.getHeaders());
        
        // Substituted maps and strings are stored back on the step, so after this call its
        // placeholders are gone.
        if (step.getParams() != null) {
            newParamsMap = this.replaceGlobalParams(test, step.getParams());
            step.setParams(newParamsMap);
        }
        if (step.getHeaders() != null) {
            newHeaderMap = this.replaceGlobalParams(test, step.getHeaders());
            step.setHeaders(newHeaderMap);
        }
        if (step.getRequest() != null) {
            updatedRequest = this.replaceGlobalParams(test, step.getRequest());
            step.setRequest(updatedRequest);
        }
        //replace global params on url
        String url = this.replaceGlobalParams(test, step.getUrl());
        step.setUrl(url);
        //replace global params on response values
        this.replaceResponseValueswithGlobalParameters(test, step.getResponseList());
        // Set before the call so that the step reports as run even if every attempt throws.
        step.setExecuted(true);
        step.setRun(true);
        //execute method in step
        this.executeStep(httpCallRestTemplate, step);
        
        // Reads what the template holds after the last attempt, then records the outcome,
        // extracted values and validation results on the step.
        executionStatus = this.updateExecutionDetailsOnStep(test, step, httpCallRestTemplate);
        //set run status for the step
        if (! executionStatus) {
            // With continueInFailure set, the run goes on. The step keeps success false, which
            // isAllTestsPass later counts.
            if (! step.isContinueInFailure())
                return false;  
        }
 
        return true;
    }
    
    // Without retryInFailure there is exactly one attempt. With it, numberOfRetry is the total
    // number of attempts, not extra ones. Example: numberOfRetry "3" and a wait of "2" allow up to
    // three calls, with a 2 s sleep after each failed one, the last included. Success is judged
    // only by checkResponseStatus. If the retry numbers fail to parse, the outer catch logs the
    // error and no call is made.
    protected void executeStep(HttpCallRestTemplate httpCallRestTemplate, Step step) {
        int numOfRetry = 1;
        long waitInSeconds = 0;
        boolean isSuccess = false;
        boolean isRetrySet = false;
        
        try {
            if (step.getRetryInFailure() != null) {
                numOfRetry = Integer.parseInt(step.getRetryInFailure().getNumberOfRetry());
                waitInSeconds = Long.parseLong(step.getRetryInFailure().getWaitInSecondes());
                isRetrySet = true;
            }
            for (int i=0; (i<numOfRetry) && (! isSuccess); i++) {
                Date stepStart = new Date();
                // Start and end times are reset on each attempt, so they describe only the last
                // one.
                step.setStartTimeMS(stepStart.getTime());
                try {
                    // Cleared so that only the current attempt's exception text can remain.
                    step.setErrorMessage(null);
                    httpCallRestTemplate.execute(step.getContentType(), step.getType(), step.getUrl(), step.getRequest(), step.getParams(), step.getHeaders(), step.getUseProxy(), step.getProxyServer(), step.getProxyPort());
                }
                catch (Exception ex) {
                    logger.catching(ex);
                    step.setErrorMessage("Exception: " + ex.getMessage());
                }
                Date stepEnd = new Date();
                step.setEndTimeMS(stepEnd.getTime());
                isSuccess = this.checkResponseStatus(httpCallRestTemplate, step);
                //sleep only if success not true, no need to sleep before exit.
                if ((isRetrySet) && (! isSuccess)) {
                    TimeUnit.SECONDS.sleep(waitInSeconds);
                }
            }
        }
        catch (Exception ex) {
            logger.catching(ex);
        }
    }
    
    // On a status code mismatch it stores an error message and the error or body as JSON, then
    // returns false without parsing the body further. On a match it parses the body, copies each
    // named response value into the test's global params and checks every validation. The failure
    // messages are concatenated with no separator, and the step's success flag is set to the
    // combined result.
    protected boolean updateExecutionDetailsOnStep(Test test, Step step, HttpCallRestTemplate httpCallRestTemplate) {
        
        StringBuffer errorMessages = new StringBuffer();
        String jsonStringResponse = null;
        JSONParser parser = null;
        JSONObject responseJsonObject = null;
        JSONArray responseJsonArray = null;
        boolean status = true;
        
        String code = httpCallRestTemplate.getResponseStatusCode();
        step.setResponseExecutionStatus(code);
        step.setHttpHeaderResposne(httpCallRestTemplate.getHttpHeaderResponse());
        //check response status - if valid then parse the response object and validations
        parser = new JSONParser();
        try {
            // An exception raised in this block is reported as a status parse failure by the catch
            // below.
            if (! step.getResponseStatus().equals(code)) {
                step.setSuccess(false);
                if (! utils.isNullOrEmpty(httpCallRestTemplate.getResponseErrorMessage())) {
                    step.setErrorMessage(httpCallRestTemplate.getResponseErrorMessage());
                    
                    try {
                        if (httpCallRestTemplate.getResponseErrorMessage() == null)
                            step.setResponseJsonObject(null);
                        else {
                            responseJsonObject = this.getErrorMessageAsJSONObject(parser, httpCallRestTemplate.getResponseErrorMessage());
                            step.setResponseJsonObject(responseJsonObject);
                        }
                    }
                    catch (Exception ex) {
                        logger.catching(ex);
                    }
                
                }
                else {
                    // Keeps any exception text that executeStep left on the step, and builds the
                    // expected-versus-received text only when there is none.
                    if (utils.isNullOrEmpty(step.getErrorMessage()))
                        step.setErrorMessage("Expected status " + step.getResponseStatus() +  " but recieved " + code + " instead");
                    
                    if (httpCallRestTemplate.getResponseBody() != null) {
                        responseJsonObject = this.getErrorMessageAsJSONObject(parser, httpCallRestTemplate.getResponseBody());
                        step.setResponseJsonObject(responseJsonObject);
                    }
                }
                
                return false;
            }
            
        }
        catch (Exception ex) {
            logger.error("Failed to parse service response for step:" + step.getName());
            logger.catching(ex);
            step.setErrorMessage("Failed to parse service response status.");
            step.setSuccess(false);
            return false;
        }
        //parse response. Create jsonobject or jsonarray
        try {
            jsonStringResponse = httpCallRestTemplate.getResponseBody();
            
            if (jsonStringResponse != null) {
                // Any other value, null included, parses the body as an array. A body whose top
                // level does not match the chosen type fails the cast and lands in the catch
                // below.
                if ("jsonobject".equalsIgnoreCase(step.getResponseObjectType())) {
                    responseJsonObject = (JSONObject) parser.parse(jsonStringResponse);
                    step.setResponseJsonObject(responseJsonObject);
                }
                else {
                   responseJsonArray = (JSONArray) parser.parse(jsonStringResponse);
                   step.setResponseJsonArray(responseJsonArray);
                }
            }
        }
        catch (Exception ex) {
            step.setSuccess(false);
            step.setErrorMessage("Failed to parse service response.");
            logger.catching(ex);
            return false;
        }
        //extract values for each parameter from the response
        ArrayList<Response> responseList = step.getResponseList();
        // Each found value overwrites any earlier global param of the same name, which later steps
        // then use through %name%. A missing value fails the step, but the loop still handles the
        // remaining responses.
        if ((responseList != null) && (responseList.size() > 0)) {
            for (Response response : responseList) {
                String responseName = response.getName();
                String responseValuePath = response.getValue();
                String responseValue = this.getResponseValue(step, responseValuePath);
                if (responseValue == null) {
                    errorMessages.append("Failed to get value of " + responseName + " from response object.");
                    step.setSuccess(false);
                    status = false;
                }
                else {
                    test.getGlobalParams().put(responseName, responseValue);
                }
            }
        }
        //check validation for values. name is in the format of hierarchy structure
        ArrayList<Validation> validationList = step.getValidationList();
        // Every validation is evaluated, even after one has failed, so all failures appear in the
        // message.
        if ((validationList != null) && (validationList.size() > 0)) {
            for (Validation validation : validationList) {
                String name = validation.getName();
                String operator = validation.getOperator();
                String value = validation.getValue();
                boolean isValid = this.checkValidation(step, name, operator, value);
                if (! isValid) {
                    errorMessages.append("Validation failed: name '" + name + "', operator '" + operator + "', value '" + value + "'.");
                    step.setSuccess(false);
                    status = false;
                }
            }
        }
        //update error message
        if (! status)
            step.setErrorMessage(errorMessages.toString());
        //update success flag
        step.setSuccess(status);
        return status;
    }
    
     // Returns the parsed object when the text is a JSON object. Otherwise it wraps the raw text,
     // for example "Not Found" becomes {"error":"Not Found"}. JSON array text parses but fails the
     // cast, so it is wrapped in the same way.
     protected JSONObject getErrorMessageAsJSONObject(JSONParser parser, String response) {
        JSONObject responseJson = null;
        boolean isJsonObject = true;
        
        try {
            responseJson = (JSONObject)parser.parse(response);
        }
        catch (Exception ex) {
           isJsonObject = false;
        }
        
        if (! isJsonObject) {
           responseJson = new JSONObject();
           responseJson.put("error", response);
        }
        
        return responseJson;
    }
    
    // Returns null when the path is empty or the lookup throws. The cast means a value that is not
    // a String throws, which is caught and reported as null, so it counts as a failed extraction.
    protected String getResponseValue(Step step, String responseValuePath) {
        String value = null;
        ArrayList<String> path = null;
        
        if (utils.isNullOrEmpty(responseValuePath))
            return null;
        try {
            path = utils.getPathValue(responseValuePath);
            // The object form takes priority. The array is used only when no object was stored on
            // the step.
            if (step.getResponseJsonObject() != null)
                value = (String) utils.getValueFromJsonObject(step.getResponseJsonObject(), path);
            else
                value = (String) utils.getValueFromJsonArray(step.getResponseJsonArray(), path);
        
            return value;
        }
        catch (Exception ex) {
            logger.catching(ex);
            return null;
        }
    }
    
    // When the expected value is "null" in any case, "=" passes only if the path yields nothing,
    // and any other operator acts as "!=". Otherwise a missing value fails. "size" compares an
    // array's length, and the remaining operators compare text. Example: operator "size", value
    // "3" and a response value of ["a","b","c"] pass.
    protected boolean checkValidation(Step step, String name, String operator, String value) {
        Object valueFromResponse = null;
        String valueFromResponseStr = null;
        
        ArrayList<String> path = utils.getPathValue(name);
        if (path == null)
            return false;
        
        try {
            if (step.getResponseJsonObject() != null)
                valueFromResponse = utils.getValueFromJsonObject(step.getResponseJsonObject(), path);
            else
                valueFromResponse = utils.getValueFromJsonArray(step.getResponseJsonArray(), path);
        }
        catch (Exception ex) {
            logger.catching(ex);
            return false;
        }
        //we expect empty values
        if ("null".equalsIgnoreCase(value)) {
            // Any operator other than "=" is treated as "!=".
            if ("=".equals(operator)) {
                if (valueFromResponse == null)
                    return true;
                else
                    return false;
            }
            else {
                //operator is !=
                if (valueFromResponse != null)
                    return true;
                else
                    return false;
            }
        }
        else { 
            //null value to an expected string just fail and move on.
            if (valueFromResponse == null)
                return false;
            //compare the size of the returned array with the expected number
            if ("size".equalsIgnoreCase(operator)) {
                // The value's string form is re-read as an array, and a value that is not an array
                // fails the check.
                JSONArray jsonArray = utils.getJSONArray(valueFromResponse.toString());
                if (jsonArray == null)
                    return false;
                
                int intValue = utils.strToNumber(value);
                if (jsonArray.size() == intValue)
                    return true;
                else
                    return false;
            }
            else {
                //method returned string
                valueFromResponseStr = valueFromResponse.toString();
                // The comparison ignores case, so "OK" matches "ok". Values are compared as text,
                // so "1.0" and "1" differ. Any operator other than "=" acts as "!=".
                if ("=".equals(operator)) {
                    if (value.equalsIgnoreCase(valueFromResponseStr)) 
                        return true;
                    else
                       return false;
                }
                else {
                    //operator is !=
                    if (! value.equalsIgnoreCase(valueFromResponseStr)) 
                        return true;
                    else
                       return false;
                }
            }
        }
    }
    
    // Compares the expected and received codes as strings. executeStep calls it after each attempt
    // to decide whether to retry.
    protected boolean checkResponseStatus(HttpCallRestTemplate httpCallRestTemplate, Step step) {
        String code = httpCallRestTemplate.getResponseStatusCode();
        if (step.getResponseStatus().equals(code))
            return true;
        else
            return false;
    }
    
    // Changes the map's entries in place and returns the same map. Example: globals {id: "42"}
    // turn the value "/users/%id%" into "/users/42". Values without a placeholder, and null
    // values, are left as they are.
    protected HashMap<String, String> replaceGlobalParams(Test test, HashMap<String, String> map) {
        String newValue = null;
        
        if ((map == null) || (map.isEmpty()))
            return map;
        if ((test.getGlobalParams() == null) || (test.getGlobalParams().size() == 0))
            return map;
        
        for (Map.Entry<String,String> globalEntry : test.getGlobalParams().entrySet()) {
            String globalParamName = globalEntry.getKey();
            String globalParamValue = globalEntry.getValue();
           
            for (Map.Entry<String,String> mapEntry : map.entrySet()) {
                String valueToCheck = "%" + globalParamName + "%";
                String mapValue = mapEntry.getValue();

                if ((mapValue != null) && (mapValue.indexOf(valueToCheck) >= 0)) {
                    // The replacement text goes through replaceSpecialChar so that a '$' or '\' in
                    // the global value is inserted literally.
                    newValue = mapValue.replaceAll(valueToCheck, replaceSpecialChar(globalParamValue));
                    mapEntry.setValue(newValue);
                }
            }
        }
        
        return map;
    }
    
    // Works like the map version on a single string and returns the new string. Null, empty or no
    // globals return the input unchanged.
    protected String replaceGlobalParams(Test test, String str) {
        
        if (utils.isNullOrEmpty(str))
            return str;
        if ((test.getGlobalParams() == null) || (test.getGlobalParams().size() == 0))
            return str;
        
        for (Map.Entry<String,String> entry : test.getGlobalParams().entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();

            if (str.indexOf("%" + name + "%") >= 0) {
                value = replaceSpecialChar(value);
                str = str.replaceAll("%" + name + "%", value);
            }
            
        }
        
        return str;
    }
     
    // Fills placeholders inside each Response's value path and stores the result back on that
    // Response. The same list is returned.
    protected ArrayList<Response> replaceResponseValueswithGlobalParameters(Test test, ArrayList<Response> responseList) {
        
        if ((responseList == null) || (responseList.isEmpty()))
            return responseList;
        if ((test.getGlobalParams() == null) || (test.getGlobalParams().size() == 0))
            return responseList;
        
        for (int i=0; i<responseList.size(); i++) {
            Response res = responseList.get(i);
            String resValue = res.getValue();
            
            for (Map.Entry<String,String> entry : test.getGlobalParams().entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();

                if (resValue.indexOf("%" + name + "%") >= 0) {
                    value = replaceSpecialChar(value);
                    resValue = resValue.replaceAll("%" + name + "%", value);
                }

            }
            res.setValue(resValue);
        }
        
        return responseList;
    }
    
    // Example: "a$b" becomes "a\$b" and "a\b" becomes "a\\b", so replaceAll inserts a literal '$'
    // or '\' instead of reading a group reference or an escape.
    protected String replaceSpecialChar(String value) {
        
        // Built by concatenation, so an empty input returns an empty string.
        String newValue = "";
        //nothing to replace
        if (value == null)
            return value;
        
        for (int i=0; i<value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '$') {
                newValue = newValue + "\\$";
            }
            else if (ch == '\\') {
                newValue = newValue + "\\\\";
            }
            else
                newValue = newValue + ch;
        }
        
        return newValue;
    }
    
    // Changes values in place. Each value containing a random token is replaced by digits whose
    // count getNumberOfDigits reads from that value, with the text around the token kept.
    protected void updateRandomNumOnMap(HashMap<String, String> map) {
        String value = null;
        int numOfDigits = 0;
        String newNumber = null;
        String newValue = null;
        
        if ((map == null) || (map.size() == 0))
            return;
        
        for (Map.Entry<String,String> entry : map.entrySet()) {
            value = entry.getValue();
            // Only the all-lowercase and all-uppercase spellings are matched, so "Random" is left
            // as it is.
            if ((value.contains("random")) || (value.contains("RANDOM"))) {
                numOfDigits = utils.getNumberOfDigits(value);
                newNumber = utils.randomDecimalString(numOfDigits);
                newValue = this.getNewValueWithRandomNumber(value, newNumber);
                entry.setValue(newValue);
            }
        }
    }
    
    // The token runs from "random" to the first ')' and the text before and after it is kept. The
    // value must contain ')', or substring throws. Example: "id_random(3)_x" gives "id_", the new
    // digits, then "_x".
    protected String getNewValueWithRandomNumber(String value, String newNumber) {
        StringBuffer newValue = new StringBuffer();
        String startValue = null;
        String endValue = null;
        int startRandom = 0;
        int endRandom = 0;
        
        // When both spellings occur, the lowercase token is the one replaced.
        if (value.contains("random")) {
            startRandom = value.indexOf("random");
            endRandom = value.indexOf(")");
        }
        else {
            startRandom = value.indexOf("RANDOM");
            endRandom = value.indexOf(")");
        }
        startValue = value.substring(0, startRandom);
        if (! utils.isNullOrEmpty(startValue))
                newValue.append(startValue);
        newValue.append(newNumber);
        // The text after ')', empty when ')' is last.
        endValue = value.substring(endRandom + 1);
        if (! utils.isNullOrEmpty(endValue))
                newValue.append(endValue);
        
        return newValue.toString();
    }
    
    // A step counts against the test only when it is not skipped and its success flag is false.
    protected boolean isAllTestsPass(Test test) {
       
        for (Step step : test.getStepList()) {
           if ((! step.isSuccess()) && (! step.isSkip()))
               return false; 
        }
       
        return true;
    }
    
    // Builds the progress message that execute sends before each step.
    protected String getJSONObject(String stepName) {
    
        JSONObject obj = new JSONObject();
        obj.putIfAbsent("name", "start executing step: " + stepName);
        return obj.toJSONString();
    }
}

/*
 * Filters the steps of already parsed tests against a search object and returns one result,
 * holding the test file name and step name, for each matching step. execute skips tests whose
 * parse flag is false or that have no step list. A kafka or delay search matches steps by type
 * alone. Any other search looks only at steps that are untyped or rest, and every non-empty
 * criterion (URL, step name, header pair, query pair) must match. The header and query checks both
 * go through checkParamtersAndValue.
 */
package com.velsarex.search;

import com.velsarex.obj.SearchObject;
import com.velsarex.obj.SearchResults;
import com.velsarex.obj.Step;
import com.velsarex.obj.Test;
import com.velsarex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service
@ComponentScan("com.velsarex.utils")
public class SearchStepsService {

	@Autowired
	private Utils utils;
	
	public ArrayList<SearchResults> execute(ArrayList<Test> testList, SearchObject searchObject) {
		
		ArrayList<Step> stepList = null;
		ArrayList<SearchResults> searchResultList = new ArrayList<>();
		boolean exist = false;
		
		for (Test test : testList) {
			if (test.isSuccessToParssFile() == false) {
				continue;
			}
			
			stepList = test.getStepList();
			if (stepList == null) { // No steps
				continue;
			}
			
			for (Step s : stepList) {
				
				// A kafka or delay search compares only the step type, ignoring case, and the
				// continue keeps such a search out of the REST filters below.
				if ("kafka".equalsIgnoreCase(searchObject.getStepType()) || "delay".equalsIgnoreCase(searchObject.getStepType())) {
					if (searchObject.getStepType().equalsIgnoreCase(s.getStepType())) {
						SearchResults searchResults = new SearchResults();
						searchResults.setTestXML(test.getFileName());
						searchResults.setStepName(s.getName());
						searchResultList.add(searchResults);	
					}
					continue;
				}
				
				if (utils.isNullOrEmpty(s.getStepType()) == false && "rest".equalsIgnoreCase(s.getStepType()) == false) { 
					// only REST steps (or steps without a type) are searched here
					continue;
				}
						
				// Search URL
				if (utils.isNullOrEmpty(searchObject.getServiceURL()) == false) {
					// Case-insensitive substring match: a search URL "orders" matches a step URL
					// "/API/Orders/1".
					String searchURLLowCase = searchObject.getServiceURL().toLowerCase();
					String stepURLLowCase = s.getUrl().toLowerCase();
					if (stepURLLowCase.indexOf(searchURLLowCase) == -1) {
						continue; // not found
					}
				}
				
				// Search Step Name
				if (utils.isNullOrEmpty(searchObject.getStepName()) == false) {
					// The step name is matched the same way, as a case-insensitive substring.
					String searchStepName = searchObject.getStepName().toLowerCase();
					String stepName = s.getName().toLowerCase();
					if (stepName.indexOf(searchStepName) == -1) {
						continue; // not found
					}
				}		
				
				// Search Header Parameter And Header Value
				exist = checkParamtersAndValue(s.getHeaders(),searchObject.getHeaderParameter(),searchObject.getHeaderValue());
				// When neither a header name nor a header value is given, the check returns true,
				// so this filter lets every step through.
				if (exist == false) {
					continue;
				}
				
				// Search Query Parameter And Query Value
				exist = checkParamtersAndValue(s.getParams(),searchObject.getQueryParameter(),searchObject.getQueryValue());
				if (exist == false) {
					continue;
				}
				SearchResults searchResults = new SearchResults();
				searchResults.setTestXML(test.getFileName());
				searchResults.setStepName(s.getName());
				searchResultList.add(searchResults);
			}
		}
		
		return searchResultList;
	}
	
	/**
	 * Returns true when both name and value are empty, because there is then nothing to filter on,
	 * and false when the map is null or empty. Otherwise it stops at the first entry that matches,
	 * ignoring case: both key and value must match when both are given, only the key when only
	 * name is given, and only the value when only value is given.
	 */
	protected boolean checkParamtersAndValue(HashMap<String,String> map,String name,String value) {
		boolean isExist = false;
		
		if (utils.isNullOrEmpty(name) && utils.isNullOrEmpty(value)) {
			return true;
		}
		
		if (map == null || map.isEmpty()) {
			return false;
		}
		
		for (Map.Entry<String, String> set : map.entrySet()) {
			String setName = set.getKey();
			String setValue = set.getValue();
			
			if (utils.isNullOrEmpty(name) == false && utils.isNullOrEmpty(value) == false) {
				
				if (name.equalsIgnoreCase(setName) && value.equalsIgnoreCase(setValue)) {
					isExist = true;
				}
			} else if (utils.isNullOrEmpty(name) == false) {
				if (name.equalsIgnoreCase(setName)) {
					isExist = true;
				}
			} else {
				// Only value is set here, because the early return already handled the case where
				// both are empty.
				if (value.equalsIgnoreCase(setValue)) {
					isExist = true;
				}
			}
			
			if (isExist) {
				break;
			}
		}
		
		return isExist;
	}
}

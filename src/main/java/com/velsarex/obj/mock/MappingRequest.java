package com.velsarex.obj.mock;

import java.util.HashMap;

/**
 * An incoming request to the mock: method, request URI and its query parameters, which stay null
 * when it has none.
 */
public class MappingRequest {
	private String method = null;
	private String url = null;
	private HashMap<String,String> queryParametersList = null;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String,String> getQueryParametersList() {
		return queryParametersList;
	}

	public void setQueryParametersList(HashMap<String,String> queryParametersList) {
		this.queryParametersList = queryParametersList;
	}
}

package com.velsarex.obj.mock;

import java.util.ArrayList;

/**
 * The request part of a mock mapping: method, urlPath (a '*' segment matches any one segment) and the
 * query parameters it asks for, which stay null when the mapping names none.
 */
public class Request {
	private String method = null;
	private String urlPath = null;
	private ArrayList<QueryParameter> queryParametersList = null;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public ArrayList<QueryParameter> getQueryParametersList() {
		return queryParametersList;
	}

	public void setQueryParametersList(ArrayList<QueryParameter> queryParametersList) {
		this.queryParametersList = queryParametersList;
	}
}

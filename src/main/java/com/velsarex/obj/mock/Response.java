/*
 * Holds the HTTP status, header list and body file name of a mock response; every field starts
 * null and is only read and written through plain getters and setters.
 */
package com.velsarex.obj.mock;

import java.util.ArrayList;

public class Response {
	
	private Long status = null;
	private ArrayList<Header> headers = null;
	private String bodyFileName = null;
	
	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public ArrayList<Header> getHeaders() {
		return headers;
	}

	public void setHeaders(ArrayList<Header> headers) {
		this.headers = headers;
	}

	public String getBodyFileName() {
		return bodyFileName;
	}

	public void setBodyFileName(String bodyFile) {
		this.bodyFileName = bodyFile;
	}
}

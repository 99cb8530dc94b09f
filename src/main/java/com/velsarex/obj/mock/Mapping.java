package com.velsarex.obj.mock;

/**
 * One mock mapping file: the request it matches and the response it answers with. Among several
 * matches the lowest priority wins.
 */
public class Mapping {
	private Request request = null;
	private Response response = null;
	/**
	 * A mapping file without "priority" keeps the largest value, so it loses to any mapping that has
	 * one.
	 */
	private Long priority = Long.MAX_VALUE;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public Long getPriority() {
		return priority;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}
}

package com.velsarex.obj;

/**
 * A value to take from a step's response: name is the global param it is stored under, and value is
 * the path to it in the response, such as "orderLines[0],id".
 */
public class Response {
	private String name = null;
	private String value = null;

	/**
	 * Copies both fields from the given object, which must not be null.
	 */
	public void clone(Response response){
		this.name = response.getName();
		this.value = response.getValue();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

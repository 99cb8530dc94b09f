package com.velsarex.obj.mock;

/**
 * One response header of a mock mapping.
 */
public class Header {
	private String name = null;
	private String value = null;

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

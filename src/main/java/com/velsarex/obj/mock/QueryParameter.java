package com.velsarex.obj.mock;

/**
 * A query parameter that a mock mapping asks for; operator is start, contains or end.
 */
public class QueryParameter {
	private String name = null;
	private String operator = null;
	private String value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

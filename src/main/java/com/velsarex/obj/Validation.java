package com.velsarex.obj;

/**
 * A check on a step's response: the path in name, compared by operator (=, != or size) with value.
 */
public class Validation {
	private String name = null;
	private String operator = null;
	private String value = null;

	/**
	 * Copies all three fields from the given object, which must not be null.
	 */
	public void clone(Validation validation){
		this.name = validation.getName();
		this.operator = validation.getOperator();
		this.value = validation.getValue();
	}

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

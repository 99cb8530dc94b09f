/*
 * Mutable holder for a single String, which is null until set.
 */
package com.velsarex.obj;

public class StringHolder {
	private String str;

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}
	
}

/*
 * Spring MVC endpoints that return fixed JSON text built by hand in a StringBuffer. Each method
 * ignores its request and returns the same body on every call, so a client always gets predictable
 * product, detail and order responses.
 */
package com.velsarex.demo;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class CustomerPurchaseProducts {
	/**
	 * Returns an array of three product objects, each with a name and an Id. Only the last object
	 * has no trailing comma, which keeps the array valid JSON.
	 */
	@RequestMapping(value = "/products/v1/availableProducts/iPhone", method = RequestMethod.GET)
	public @ResponseBody String getProductsList(HttpServletRequest request) {		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("[");
		strBuffer.append("{");
			strBuffer.append("\"name\" : \"iPhone8\", \"Id\":\"887766252345\"");
		strBuffer.append("},");	
		strBuffer.append("{");
			strBuffer.append("\"name\" : \"iPhone9\", \"Id\":\"445433345789\"");
		strBuffer.append("},");	
		strBuffer.append("{");
		strBuffer.append("\"name\" : \"iPhoneX\", \"Id\":\"990876561234\"");
		strBuffer.append("}");	
		strBuffer.append("]");
		
		return strBuffer.toString();		
	}
	
	/**
	 * The wildcard matches any single path segment, for example /products/v1/prodctDetails/123.
	 * The same iPhoneX details come back whatever that segment is.
	 */
	@RequestMapping(value = "/products/v1/prodctDetails/*", method = RequestMethod.GET)
	public @ResponseBody String getProductDetails(HttpServletRequest request) {		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{");
		strBuffer.append("\"name\":");
		strBuffer.append("\"iPhoneX\",");
		strBuffer.append("\"id\":");
		strBuffer.append("\"990876561234\",");
		// Every value, including price, year and screenSize, is written as a quoted JSON string
		// rather than a number, so clients must parse "999" as text.
		strBuffer.append("\"price\":");
		strBuffer.append("\"999\",");
		strBuffer.append("\"color\":");
		strBuffer.append("\"Black\",");
		strBuffer.append("\"year\":");
		strBuffer.append("\"2019\",");
		strBuffer.append("\"screenSize\":");
		strBuffer.append("\"6.1\"");
		strBuffer.append("}");
		
		return strBuffer.toString();		
	}
	
	/**
	 * Accepts a POST to the order path and always reports success, whatever body is sent.
	 */
	@RequestMapping(value = "/order/v1/products", method = RequestMethod.POST)
	public @ResponseBody String getSecurityToken(HttpServletRequest request) {		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{");
		strBuffer.append("\"status\":");
		strBuffer.append("\"success\"");				
		strBuffer.append("}");
		
		return strBuffer.toString();		
	}	
}

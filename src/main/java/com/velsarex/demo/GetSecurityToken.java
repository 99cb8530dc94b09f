/*
 * Spring MVC endpoint that answers a POST to the token path with a fixed JSON body. The body holds
 * a sec_token value and an expires_in value. It ignores the request and returns identical text on
 * every call.
 */
package com.velsarex.demo;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class GetSecurityToken {
	@RequestMapping(value = "/secid-connect/token", method = RequestMethod.POST)
	public @ResponseBody String getSecurityToken(HttpServletRequest request) {		
		StringBuffer strBuffer = new StringBuffer();
		strBuffer.append("{");
		strBuffer.append("\"sec_token\":");
		strBuffer.append("\"dfsdfsdfdsfdsfsdfdsffffsddfsfsdkljfidsjfiodsjfiojiejkldkljcvcixvjcoixjcixojviocxjviocxjviocxjviocxjviocjxivojcxiovjcxiojvicxojviocxjviojcxjvijioewrewiruweijsfiodjfoijdsiofjdsiojfweurioewjriewojfiojfiojsdiofjsiourewiourweioruweiojfiojfiojewiojfiojfiojiojsfdoisdjfiosdjfiosdjfiojsdiofjisdojfiosdjfiosjdiofjsiodjf\",");
		strBuffer.append("\"expires_in\":");
		// expires_in is written as a quoted string, not a number, so a client reading it as an
		// integer must convert it.
		strBuffer.append("\"2021\"");				
		strBuffer.append("}");
		
		return strBuffer.toString();		
	}
}

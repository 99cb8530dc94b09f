/*
 * Sends one HTTP GET or POST through a Spring RestTemplate and keeps the outcome in fields that
 * the getters read afterwards. execute picks the transport, builds the URL from url plus query
 * params, and then sends the request in one of two ways. Either the utils bean parses the request
 * string into form fields, or the string is sent as a raw body. A status error from the server is
 * stored as a code, an error message and headers instead of being thrown. Fields are not cleared
 * at the start of execute, so a value such as the body stays from an earlier call when a later
 * call does not overwrite it.
 */
package com.velsarex.http;

import com.velsarex.utils.Utils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class HttpCallRestTemplate {
	private ApplicationContext appContext = null;
	private Utils utils = null;
	//Rest template
	private RestTemplate restTemplate = null; 
	//Response
	private String responseStatusCode = null;
	private String responseErrorMessage = null;
	private String responseBody = null;
	private HttpHeaders httpHeadersResponse = null;
	//Error
	private boolean success = false;
		
	public String getResponseStatusCode(){
		return responseStatusCode;
	}
	public String getResponseErrorMessage(){
		return responseErrorMessage;
	}
	public boolean getSuccess(){
		return success;
	}
	public String getResponseBody(){
		return responseBody;
	}
	/**
	 * Returns the stored headers in their toString form, or an empty string if no headers have
	 * been stored yet.
	 */
	public String getHttpHeaderResponse(){
		if(this.httpHeadersResponse != null){
			return this.httpHeadersResponse.toString();
		}
		return "";
	}
	/**
	 * type is compared with "get" ignoring case, and any other value, null included, sends a POST.
	 * The form path is taken only when contentType matches the form-urlencoded media type ignoring
	 * case; anything else, null included, sends the request as a raw body. proxyServer and
	 * proxyPort are read only when useProxy is true.
	 */
	public void execute(String contentType, 
			String type, 
			String url, 
			String request,
			HashMap<String,String> params, 
			HashMap<String,String> headers, 
			boolean useProxy,
			String proxyServer,
			int proxyPort){
		HttpHeaders httpHeaders  = new HttpHeaders();
		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();
		HashMap<String,String> requestMap = null;
		ResponseEntity<String> response = null;
		// Created on every call but used only on the proxy branch.
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		// Each call builds a new context from Beans.xml to look up the template and utils, and closes
		// it once they are taken.
		appContext = new ClassPathXmlApplicationContext("Beans.xml");
		restTemplate = (RestTemplate) appContext.getBean("restTemplate");
		utils = (Utils) appContext.getBean("utils");
		((ClassPathXmlApplicationContext) appContext).close();
		try {
			// With a proxy, requests use the JDK URL connection through an HTTP proxy. Without
			// one, they use Apache HttpClient with a basic manager that holds a single connection,
			// which is closed once the answer is read, as the client serves this call only.
			if(useProxy){
				InetSocketAddress address = new InetSocketAddress(proxyServer, proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, address);
				factory.setProxy(proxy);
				restTemplate.setRequestFactory(factory);
			}else{
				//Certificates and host names are checked with the platform defaults
				SSLContext sslContext = SSLContexts.createDefault();
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);	
				Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
						.register("https", sslsf)
						.register("http", new PlainConnectionSocketFactory())
						.build();			
				BasicHttpClientConnectionManager connectionManager = new BasicHttpClientConnectionManager(socketFactoryRegistry);		
				CloseableHttpClient httpClient = HttpClients.custom()
                        .setSSLSocketFactory(sslsf)
                        .setConnectionManager(connectionManager)
                        .setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE)
                        .build();			
				HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);					
				restTemplate.setRequestFactory(requestFactory);
			}
		} catch (Exception e) {
		}		
		String urlWithParams = getUrlWithParamsAsString(url,params);
		if(MediaType.APPLICATION_FORM_URLENCODED_VALUE.equalsIgnoreCase(contentType)){
			// The utils bean splits the request string into a map, and each entry then becomes one
			// form field.
			requestMap = utils.populateMapFromStringParams(request);
			if(headers!=null && !headers.isEmpty()){
				  for (Map.Entry<String, String> entry : headers.entrySet()) {
					  String name = entry.getKey();
					  String value = entry.getValue(); 
					  httpHeaders.add(name, value);					
				  } 
			}
			httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		    for (Map.Entry<String, String> entry : requestMap.entrySet()) {
		        map.add(entry.getKey(), entry.getValue());
		    }							
			HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<MultiValueMap<String, String>>(map, httpHeaders);
			try{
				if("get".equalsIgnoreCase(type)){
					response = restTemplate.exchange(urlWithParams, HttpMethod.GET, entity,String.class);
				}else{
					response = restTemplate.exchange(urlWithParams, HttpMethod.POST, entity,String.class);
				}
			}catch (HttpStatusCodeException e) {
				success = false;
				responseStatusCode = String.valueOf(e.getRawStatusCode());
				// For a 503 the exception message is set first, but the next check replaces it:
				// the response body is used when it is non-empty, otherwise the exception message.
				if("503".equals(responseStatusCode))
					responseErrorMessage = e.getMessage();
				if(e.getResponseBodyAsString()!=null && !"".equals(e.getResponseBodyAsString())) {
					responseErrorMessage = e.getResponseBodyAsString();
				}else {
					responseErrorMessage = e.getMessage();
				}
				if(e.getResponseHeaders()!=null) {
					httpHeadersResponse = e.getResponseHeaders();
				}
				// Returns before the success block, so responseBody keeps whatever an earlier call
				// stored.
				return;
            }
		}else{
			  if(headers!=null && !headers.isEmpty()){
				  for (Map.Entry<String, String> entry : headers.entrySet()) {
					  String name = entry.getKey();
					  String value = entry.getValue(); 
					  httpHeaders.add(name, value);					
				  } 
			  }
			    HttpEntity<String> entity = null;
				// With a null or empty request, only the headers are sent and there is no body.
				if(!utils.isNullOrEmpty(request)){
					entity = new HttpEntity<String>(request, httpHeaders);
				}else{
					entity = new HttpEntity<String>(httpHeaders);
				}
				try{
					if("get".equalsIgnoreCase(type)){
						response = restTemplate.exchange(urlWithParams, HttpMethod.GET, entity,String.class);
					}else{
						response = restTemplate.exchange(urlWithParams, HttpMethod.POST, entity,String.class);					
					}
				}catch (HttpStatusCodeException e) {
					success = false;
					responseStatusCode = String.valueOf(e.getRawStatusCode());
					if("503".equals(responseStatusCode))
						responseErrorMessage = e.getMessage();
					if(e.getResponseBodyAsString()!=null && !"".equals(e.getResponseBodyAsString())) {
						responseErrorMessage = e.getResponseBodyAsString();
					}else {
						responseErrorMessage = e.getMessage();
					}
					if(e.getResponseHeaders()!=null) {
						httpHeadersResponse = e.getResponseHeaders(); 
					}
					return;
                }
		}
		// Reached only when exchange returned normally; the headers, numeric status and body are
		// copied from the response.
		success = true;
		httpHeadersResponse = response.getHeaders();
		responseStatusCode = String.valueOf(response.getStatusCodeValue());
		responseBody = response.getBody();
	}
	/**
	 * Appends each param as name=value followed by "&", then drops the last character to remove
	 * the trailing "&". For example, "/p" with {a=1} becomes "/p?a=1&" and then "/p?a=1". Names
	 * and values are appended as given, with no encoding, in HashMap iteration order. With null or
	 * empty params the url is returned unchanged.
	 */
	protected  String getUrlWithParamsAsString(String url,HashMap<String,String> params){
		StringBuffer urlWithQueryParams = new StringBuffer(url);
		if(params != null && params.size() > 0){
			urlWithQueryParams.append("?");
		    for (Map.Entry<String, String> entry : params.entrySet()) {
		        String name = entry.getKey();
		        String value = entry.getValue();
		        urlWithQueryParams.append(name+"="+value+"&");
		    }
		    return urlWithQueryParams.toString().substring(0,urlWithQueryParams.toString().length()-1);
		}
		return urlWithQueryParams.toString();
	}

}

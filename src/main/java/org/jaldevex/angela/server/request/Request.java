/*
 * Holds a request's body text and headers, exposing only the first value per header name.
 */
package org.jaldevex.angela.server.request;

import com.sun.net.httpserver.Headers;

import java.util.List;

public class Request {
	private String body;
	private Headers header;
	
	public void setHeader(Headers header) {
		this.header = header;
	}
	
	public String getHeader(String key){
		// setHeader must be called first, since header starts null; an absent key yields null
		// here.
		List<String> list = header.get(key);
		if(list!=null){
		return list.get(0);
		}
		return null;
	}
	
	public  void setBody(String text) {
		body=text;
	}
	
	public String getBody(){
		return body;
	}
}

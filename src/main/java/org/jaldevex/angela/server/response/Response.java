/*
 * Reply state a handler can change: the status code starts at 200, and headers live in a map, so
 * setting a name again replaces its value.
 */
package org.jaldevex.angela.server.response;

import java.util.HashMap;
import java.util.Map;

public class Response {
	private int code = 200;
	private Map<String, String> headers = new HashMap<String, String>();

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeader(String key, String value) {
		headers.put(key, value);
	}
}

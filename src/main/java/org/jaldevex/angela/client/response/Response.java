/*
 * Plain holder for an HTTP reply as the client sees it: the requested URL, the status code, the
 * body text and the raw Apache HttpClient headers, which the test reads back.
 */
package org.jaldevex.angela.client.response;

import org.apache.http.Header;

public class Response {
	private String url;
	private int status;
	private String body;
	private Header[] headers;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Header[] getHeaders() {
		return headers;
	}

	public void setHeaders(Header[] headers) {
		this.headers = headers;
	}
}

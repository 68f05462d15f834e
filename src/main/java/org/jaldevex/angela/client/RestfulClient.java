/*
 * Sends blocking GET, POST, PUT and DELETE calls through one shared Apache HttpClient. Each verb
 * builds its request, and POST and PUT also carry a JSON body. execute then applies the stored
 * headers, copies the status, the body and the headers into a Response, and closes the underlying
 * response.
 */
package org.jaldevex.angela.client;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jaldevex.angela.client.request.RequestHelper;
import org.jaldevex.angela.client.response.Response;
import org.jaldevex.angela.client.response.ResponseHelper;

public class RestfulClient {

	private CloseableHttpClient httpclient = HttpClients.createDefault();

	/**
	 * Sent with every later request; setHeader with an existing key replaces its value.
	 */
	private Map<String, String> headers = new HashMap<String, String>();

	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

	public Response get(String url) {
		HttpGet httpGet = new HttpGet(url);
		return execute(httpGet);
	}

	public Response post(String url, JSONObject data) {
		HttpPost httpPost = new HttpPost(url);
		RequestHelper.setEntityForPost(httpPost, data);
		return execute(httpPost);
	}

	public Response put(String url, JSONObject data) {
		HttpPut httpPut = new HttpPut(url);
		RequestHelper.setEntityForPost(httpPut, data);
		return execute(httpPut);
	}

	public Response delete(String url) {
		HttpDelete httpDelete = new HttpDelete(url);
		return execute(httpDelete);
	}

	private Response execute(HttpUriRequest request) {
		RequestHelper.headers(request, headers);
		CloseableHttpResponse response;
		try {
			response = httpclient.execute(request);
			Response res = new Response();
			// Only the path is kept, so the host and the query string are not recorded.
			res.setUrl(request.getURI().getPath());
			res.setStatus(response.getStatusLine().getStatusCode());
			res.setBody(ResponseHelper.entity2String(response.getEntity()));
			res.setHeaders(response.getAllHeaders());
			response.close();
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException is printed and null returned, so callers must check for null.
		return null;
	}
}

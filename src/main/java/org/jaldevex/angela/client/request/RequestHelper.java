/*
 * Static helpers that prepare Apache HttpClient requests: default headers plus the caller's
 * headers, and a UTF-8 JSON body for requests that carry an entity.
 */
package org.jaldevex.angela.client.request;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpMessage;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;

public class RequestHelper {
	public static void headers(HttpMessage httpMessage, Map<String, String> headers) {
		httpMessage.setHeader("User-Agent", "Angela client");
		httpMessage.setHeader("Connection", "close");
		// Applied after the defaults, so a caller header named User-Agent or Connection replaces
		// them.
		for (Entry<String, String> entry : headers.entrySet()) {
			httpMessage.setHeader(entry.getKey(), entry.getValue());
		}
	}

	static public void setEntityForPost(HttpEntityEnclosingRequestBase httpPost, JSONObject data) {

		try {
			httpPost.setEntity(new StringEntity(data.toJSONString(), "application/json", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}

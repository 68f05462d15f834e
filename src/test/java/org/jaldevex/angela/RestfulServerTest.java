/*
 * Integration tests that start one RestfulServer before all tests and call the example
 * TextController over HTTP through RestfulClient at BASE. They check routing with 404 for unknown
 * paths or wrong verbs, a second start failing on the taken port, binding of query, path and JSON
 * body values with 400 for missing ones and 500 when a handler throws, status and header passing,
 * and the token check on @RequestAuth.
 */
package org.jaldevex.angela;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.io.UncheckedIOException;

import org.apache.http.Header;
import org.jaldevex.angela.client.RestfulClient;
import org.jaldevex.angela.client.response.Response;
import org.jaldevex.angela.server.RestfulServer;
import org.junit.BeforeClass;
import org.junit.Test;

public class RestfulServerTest {

	private static final String BASE = "http://127.0.0.1:8080/text";

	private RestfulClient client = new RestfulClient();

	/**
	 * Runs once for the class, so the server holds the port when startFailsWhenThePortIsTaken
	 * builds a second one.
	 */
	@BeforeClass
	public static void startServer() {
		new RestfulServer().start();
	}

	@Test
	public void routingMatchesPathVariableAndAnswers404Otherwise() {
		Response res = client.get(BASE + "/upper/angela");
		assertEquals(200, res.getStatus());
		assertEquals("ANGELA", JSONObject.parseObject(res.getBody()).getString("upper"));

		assertEquals(404, client.get(BASE + "/nothing").getStatus());
		// The path is mapped only for GET, so a DELETE to it gets 404.
		assertEquals(404, client.delete(BASE + "/upper/angela").getStatus());
	}

	@Test(expected = UncheckedIOException.class)
	public void startFailsWhenThePortIsTaken() {
		new RestfulServer().start();
	}

	@Test(timeout = 10000)
	public void bindingReadsQueryBodyAndPathOr400() {
		assertEquals("{\"repeat\":\"ababab\"}", client.get(BASE + "/repeat?word=ab&times=3").getBody());
		// %20 decodes to a space and the second = stays in the value, so "a b=" is repeated twice.
		assertEquals("{\"repeat\":\"a b=a b=\"}", client.get(BASE + "/repeat?word=a%20b=&times=2").getBody());
		Response missingParam = client.get(BASE + "/repeat?word=ab");
		assertEquals(400, missingParam.getStatus());
		assertEquals("undefined request param times", missingParam.getBody());

		JSONObject data = new JSONObject().fluentPut("word", "angela").fluentPut("length", 3);
		assertEquals("{\"cut\":\"ang\"}", client.put(BASE + "/cut", data).getBody());
		JSONObject nonLatin = new JSONObject().fluentPut("word", "日本語").fluentPut("length", 2);
		assertEquals("{\"cut\":\"日本\"}", client.put(BASE + "/cut", nonLatin).getBody());
		assertEquals(500, client.put(BASE + "/cut", data.fluentPut("length", -1)).getStatus());
		data.remove("length");
		Response missingField = client.put(BASE + "/cut", data);
		assertEquals(400, missingField.getStatus());
		assertEquals("undefined request body json field length", missingField.getBody());

		assertEquals("{\"strip\":\"heo\"}", client.delete(BASE + "/strip/hello/l").getBody());
	}

	@Test
	public void responseCarriesCodeHeaderAndBody() {
		// The header set on the client is sent with the post and comes back in the greeting,
		// giving "hi tom".
		client.setHeader("X-Greeting", "hi");
		Response res = client.post(BASE + "/greet", new JSONObject().fluentPut("name", "tom"));
		assertEquals(201, res.getStatus());
		String greeted = null;
		for (Header header : res.getHeaders()) {
			if (header.getName().equalsIgnoreCase("X-Greeted")) {
				greeted = header.getValue();
			}
		}
		assertEquals("tom", greeted);
		JSONObject body = JSONObject.parseObject(res.getBody());
		assertEquals("hi tom", body.getString("greeting"));
		assertEquals("{\"name\":\"tom\"}", body.getString("body"));
	}

	@Test
	public void authNeedsTheTokenOfTheValue() {
		// TokenAuth accepts the reversed value, so "nimda" passes for "admin", while "admin"
		// itself or no token gets 401.
		assertEquals("{\"length\":5}", client.get(BASE + "/length/hello?token=nimda").getBody());
		assertEquals(401, client.get(BASE + "/length/hello?token=admin").getStatus());
		assertEquals(401, client.get(BASE + "/length/hello").getStatus());
	}
}

/*
 * Routes each HTTP exchange to the first Rule whose pattern matches the request path and whose
 * RequestMethod value equals the HTTP verb, then calls that rule's method by reflection. handle
 * splits the URI into a path and a decoded query map and captures the path variables; safeAuth
 * checks the token for RequestAuth methods. process reads the body for non-GET rules, builds each
 * argument from its type or its first annotation, and writes the return value as JSON. Responses
 * and error codes such as 400, 401, 404 and 500 are written through send, which also closes the
 * exchange.
 */
package org.jaldevex.angela.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;

import org.jaldevex.angela.annotation.PathVariable;
import org.jaldevex.angela.annotation.RequestAuth;
import org.jaldevex.angela.annotation.RequestBody;
import org.jaldevex.angela.annotation.RequestMethod;
import org.jaldevex.angela.annotation.RequestParam;
import org.jaldevex.angela.annotation.Rule;
import org.jaldevex.angela.server.request.Auth;
import org.jaldevex.angela.server.request.Request;
import org.jaldevex.angela.server.response.Response;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestHttpHandler implements HttpHandler {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private List<Rule> rules;
	private Auth auth;

	public RestHttpHandler(List<Rule> rules, Auth auth) {
		this.rules = rules;
		this.auth = auth;
	}

	@Override
	public void handle(HttpExchange http) throws IOException {
		String method = http.getRequestMethod();
		String url = http.getRequestURI().toString();
		// Matching uses only the path; queries is null when there is no query part.
		String uri = decodeUri(url);
		Map<String, String> queries = decodeQuery(url);
		Map<String, String> pathVars = null;
		Matcher matcher = null;

		for (Rule rule : rules) {
			matcher = rule.getPattern().matcher(uri);
			// Patterns are anchored with ^ and $, so find must cover the whole path; a path match
			// with another verb keeps searching, and earlier rules in the list win.
			if (matcher.find() && rule.getRequestMethod().value().equals(method)) {
				String[] vars = rule.getVars();
				if(vars != null) {
					if(pathVars == null) {
						pathVars = new HashMap<String, String>();
					}
					
					for(int i = 0; i < vars.length; i++) {
						// Group i+1 holds the i-th placeholder, so /user/42 against ^/user/(.*)$
						// puts id=42.
						pathVars.put(vars[i], matcher.group(i + 1));
					}
				}
				
				if(safeAuth(http, rule, queries)) {
					process(http, rule, pathVars, queries);
				} else {
					send(http, 401, "auth fail");
				}
				
				// Stops at the first matching rule; leaving the loop means that no rule fit.
				return;
			}
		}
		send(http, 404, "not found");
	}

	/**
	 * Methods without RequestAuth pass; otherwise a token query parameter must be present and
	 * auth.auth(token, value) must accept it. A token sent in a header is not read.
	 */
	private boolean safeAuth(HttpExchange http, Rule rule, Map<String, String> queries) {
		Method method = rule.getMethod();
		RequestAuth requestAuth = method.getAnnotation(RequestAuth.class);
		if(requestAuth == null) {
			return true;
		}
		
		if(queries == null) {
			return false;
		}
		
		String token = queries.get("token");
		if(token == null) {
			return false;
		}
		
		return this.auth.auth(token, requestAuth.value());
	}

	/**
	 * Copies the top-level fields of a JSON object body into a plain map; a null body, or one that
	 * parses to null, gives null, which requestBody reports as 400.
	 */
	private Map<String, Object> getBodyJson(String requestBody) {
		Map<String, Object> bodyJson = null;
		if (requestBody != null) {
			JSONObject json = JSONObject.parseObject(requestBody);
			if (json != null) {
				bodyJson = new HashMap<String, Object>();
				for (Entry<String, Object> entry : json.entrySet()) {
					bodyJson.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return bodyJson;
	}

	/**
	 * If the handler took a Response argument, its headers and code are used; otherwise the result
	 * goes out with 200. The result is always JSON-serialised, so a String return arrives quoted.
	 */
	private void response(HttpExchange http, Response res, Object result) {
		if(res != null) {
			Headers headers = http.getResponseHeaders();
			for(Entry<String, String> entry : res.getHeaders().entrySet()) {
				headers.set(entry.getKey(), entry.getValue());
			}
			send(http, res.getCode(), JSONObject.toJSONString(result));
		} else {
			send(http, 200, JSONObject.toJSONString(result));
		}
	}
	
	private void process(HttpExchange http, Rule rule, Map<String, String> pathVars, Map<String, String> queries) {
		Object object = rule.getObject();
		Method method = rule.getMethod();
		String body = null;
		Map<String, Object> bodyJson = null;
		Class<?>[] paramTypes = method.getParameterTypes();
		Object[] params = new Object[paramTypes.length];
		Annotation[][] anno = method.getParameterAnnotations();
		Response res = null;

		// Only non-GET rules read the body, so on a GET route RequestBody parameters get 400 and
		// Request holds a null body.
		if (rule.getRequestMethod() != RequestMethod.GET) {
			body = getBody(http);
			bodyJson = getBodyJson(body);
		}

		for (int j = 0; j < paramTypes.length;) {
			Class<?> paramType = paramTypes[j];
			Object param = null;
			// isAssignableFrom also matches supertypes, so a parameter declared as Object receives
			// the Request.
			if (paramType.isAssignableFrom(Request.class)) {
				param = request(http, body);
			} else if (paramType.isAssignableFrom(Response.class)) {
				// Kept in res so that the handler can set the status and headers that response
				// applies after the call.
				res = new Response();
				param = res;
			} else {
				// A parameter that is neither a Request nor a Response must carry an annotation,
				// or the call is refused with 500.
				if (anno[j].length == 0) {
					send(http, 500, "server error");
					return;
				}

				Annotation annotation = anno[j][0]; // 目前处理一个参数只有一个注解
				if (annotation instanceof RequestParam) {
					param = requestParam(http, paramType, (RequestParam) annotation, queries);
				} else if (annotation instanceof PathVariable) 	{
					param = pathVariable(http, paramType, (PathVariable) annotation, pathVars);
				} else if (annotation instanceof RequestBody) {
					param = requestBody(http, paramType, (RequestBody) annotation, bodyJson);
				}
			}

			// A null from requestParam, pathVariable or requestBody means that resolver has
			// already sent its error, so processing stops.
			if (param == null) {
				return;
			}
			params[j++] = param;
		}

		try {
			// Exceptions thrown by the handler arrive wrapped in InvocationTargetException and
			// become a 500.
			Object result = method.invoke(object, params);
			response(http, res, result);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			e.printStackTrace();
			send(http, 500, "server error");
		}
	}

	/**
	 * The Request holds the raw request headers and the body read earlier, which is null for GET
	 * routes or empty bodies.
	 */
	private Object request(HttpExchange http, String body) {
		Request req = new Request();
		req.setHeader(http.getRequestHeaders());
		req.setBody(body);
		return req;
	}

	private Object requestBody(HttpExchange http, Class<?> paramType, RequestBody annotation,
			Map<String, Object> bodyJson) {
		if (bodyJson == null) {
			send(http, 400, "undefined request body");
			return null;
		}

		Object value = bodyJson.get(annotation.value());
		if (value == null) {
			send(http, 400, "undefined request body json field " + annotation.value());
			return null;
		}

		// Integer targets parse the value's text, so 7 and "7" both give 7; a primitive int
		// parameter matches neither branch and gets the 500.
		if (paramType.isAssignableFrom(String.class)) {
			return value;
		} else if (paramType.isAssignableFrom(Integer.class)) {
			return Integer.parseInt(value.toString());
		} else {
			send(http, 500,
					"undefined request body json field type " + paramType.getName() + " name " + annotation.value());
			return null;
		}
	}

	private Object pathVariable(HttpExchange http, Class<?> paramType, PathVariable annotation,
			Map<String, String> pathVars) {
		// pathVars is null when the matched rule has no placeholders.
		if (pathVars == null) {
			send(http, 400, "undefined path variables");
			return null;
		}

		// The key is the brace name from the mapping, so {id} pairs with the default value id.
		String value = pathVars.get(annotation.value());
		if (value == null) {
			send(http, 400, "undefined path variable " + annotation.value());
			return null;
		}

		if (paramType.isAssignableFrom(String.class)) {
			return value;
		} else if (paramType.isAssignableFrom(Integer.class)) {
			return Integer.parseInt(value);
		} else {
			send(http, 500, "undefined path variable type " + paramType.getName());
			return null;
		}
	}

	/**
	 * Reads only query-string values, already URL-decoded; supported types are String and Integer,
	 * as in pathVariable.
	 */
	private Object requestParam(HttpExchange http, Class<?> paramType, RequestParam param, Map<String, String> queries) {
		if(queries == null) {
			send(http, 400, "undefined request param");
			return null;
		}
		
		String value = queries.get(param.value());
		if(value == null) {
			send(http, 400, "undefined request param " + param.value());
			return null;
		}
		
		if(paramType.isAssignableFrom(String.class)) {
			return value;
		}else if(paramType.isAssignableFrom(Integer.class)) {
			return Integer.parseInt(value);
		} else {
			send(http, 500, "undefined request param type " + paramType.getName());
			return null;
		}
	}

	/**
	 * Logs the verb, the full URI and the status, then sends a fixed-length body and closes the
	 * exchange, so an exchange can be sent only once.
	 */
	public void send(HttpExchange http, int code, String data) {
		String method = http.getRequestMethod();
		String url = http.getRequestURI().toString();
		logger.info(method + " " + url + " " + code);

		try {
			byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the character count: é counts as two.
			http.sendResponseHeaders(code, bytes.length);
			OutputStream outs = http.getResponseBody();
			outs.write(bytes);
			outs.flush();
			http.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins non-blank lines without separators, so line breaks and blank lines are dropped; an
	 * empty or all-blank body gives null.
	 */
	private String getBody(HttpExchange http) {
		InputStream ins;
		String jsonText = "";
		try {
			ins = http.getRequestBody();
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().equals("")) {
					jsonText = jsonText + line;
				}
			}
			ins.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (!jsonText.equals("")) {
			return jsonText;
		}

		return null;
	}

	/**
	 * /a?b=1 gives /a; a URI that starts with ? has location 0 and is returned whole.
	 */
	private String decodeUri(String uri) {
		int location = uri.indexOf("?");
		if(location <= 0) {
			return uri;
		}
		return uri.substring(0, location);
	}
	
	/**
	 * Splits on & and then on the first =, URL-decoding both sides; pairs without = are dropped
	 * and a repeated name keeps its last value, so ?a=1&b&a=2 gives {a=2}.
	 */
	private Map<String, String> decodeQuery(String uri) {
		int location = uri.indexOf("?");
		if(location <= 0) {
			return null;
		}
		
		Map<String, String> queries = null;
		String text = uri.substring(location + 1, uri.length());
		
		if(text != null) {
			queries = new HashMap<String, String>();
			String[] list = text.split("&");
			for(String param : list) {
				String[] temp = param.split("=", 2);
				if(temp.length >= 2) {
					try {
						queries.put(URLDecoder.decode(temp[0], "UTF-8"), URLDecoder.decode(temp[1], "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return queries;
	}
}

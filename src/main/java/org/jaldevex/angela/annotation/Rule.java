/*
 * Mutable holder for one route: the URI template and verb it answers, the reflected Method and the
 * instance to call it on, the vars name array and a compiled Pattern. It only keeps what its
 * setters are given and does no matching itself.
 */
package org.jaldevex.angela.annotation;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class Rule {
	private String uri;
	private RequestMethod requestMethod;
	private Method method;
	private Object object;
	private String[] vars;
	private Pattern pattern;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public RequestMethod getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(RequestMethod requestMethod) {
		this.requestMethod = requestMethod;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public String[] getVars() {
		return vars;
	}

	public void setVars(String[] vars) {
		this.vars = vars;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public void setPattern(Pattern pattern) {
		this.pattern = pattern;
	}

	@Override
	public String toString() {
		// Prints verb then URI, e.g. "rule GET /text/upper/{word}"; a field never set prints as
		// null.
		return "rule " + requestMethod + " " + uri;
	}
}

/*
 * The four HTTP verbs a mapping can name; value() returns the constant's name, e.g. "POST".
 */
package org.jaldevex.angela.annotation;

public enum RequestMethod {
	GET, POST, PUT, DELETE;

	public String value() {
		return name();
	}
}

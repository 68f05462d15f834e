/*
 * Declares one check that takes a token and a value and answers true or false.
 */
package org.jaldevex.angela.server.request;

public interface Auth {
    public boolean auth(String token, String value);
}

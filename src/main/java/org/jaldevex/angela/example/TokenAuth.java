package org.jaldevex.angela.example;

import org.jaldevex.angela.annotation.RequestAuthImpl;
import org.jaldevex.angela.server.request.Auth;

/**
 * The token of a {@code @RequestAuth} value is that value spelled backwards.
 */
@RequestAuthImpl
public class TokenAuth implements Auth {

	@Override
	public boolean auth(String token, String value) {
		// For value "admin" only the token "nimda" passes; the match is case-sensitive.
		return token.equals(new StringBuilder(value).reverse().toString());
	}
}

package org.jaldevex.angela.example;

import org.jaldevex.angela.annotation.RequestAuthImpl;
import org.jaldevex.angela.server.request.Auth;

/**
 * The token of a {@code @RequestAuth} value is that value spelled backwards.
 */
@RequestAuthImpl
public class TokenAuth implements Auth {

	@Override
	public boolean auth(String nonce, String msg_signature) {
		return nonce.equals(new StringBuilder(msg_signature).reverse().toString());
	}
}

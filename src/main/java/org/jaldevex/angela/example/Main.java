/*
 * Entry point that starts a RestfulServer made by its no-argument constructor.
 */
package org.jaldevex.angela.example;

import org.jaldevex.angela.server.RestfulServer;

public class Main {
	public static void main(String[] args) {
		new RestfulServer().start();
	}
}

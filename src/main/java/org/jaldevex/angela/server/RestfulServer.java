/*
 * Wires the framework together. The constructor reads the shared Config, scans each configured
 * package, then builds the rules and the Auth from the scanned classes; it exits the JVM if a
 * class is not found or a class cannot be instantiated. start then binds a JDK HttpServer on the
 * configured port, with max-online as the backlog of queued connections, and sends every path to
 * one RestHttpHandler.
 */
package org.jaldevex.angela.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.spi.HttpServerProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.List;

import org.jaldevex.angela.annotation.Rule;
import org.jaldevex.angela.annotation.Scanner;
import org.jaldevex.angela.config.Config;
import org.jaldevex.angela.config.ConfigParse;
import org.jaldevex.angela.server.request.Auth;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestfulServer {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private ConfigParse parse = new ConfigParse();
	private Config config;
	private Scanner scanner = new Scanner();
	private List<Rule> rules;
	private Auth auth;

	public RestfulServer() {
		this.config = parse.getConfig();
		List<String> autoScans = config.getAutoScans();
		for (String scan : autoScans) {
			try {
				scanner.pack(scan);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				System.exit(0);
			}
		}
		try {
			scanner.controller();
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
			System.exit(0);
		}
		this.rules = scanner.getRules();
		this.auth = scanner.getAuth();
	}

	public void start() {
		HttpServerProvider provider = HttpServerProvider.provider();
		try {
			InetSocketAddress address = new InetSocketAddress(config.getPort());
			HttpServer httpServer = provider.createHttpServer(address, config.getMaxOnline());
			httpServer.createContext("/", new RestHttpHandler(rules, auth));
			// A null executor makes the server use its default, which runs exchanges on the thread
			// that start creates, one at a time.
			httpServer.setExecutor(null);
			httpServer.start();
			logger.info("http server start on port " + config.getPort());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}

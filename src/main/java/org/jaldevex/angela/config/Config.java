/*
 * Mutable settings bean for the packages to auto-scan, the server port, the maximum online count
 * and the log level. The log level has a setter but no getter, so it can be read only through
 * toString, which prints all four values on one line.
 */
package org.jaldevex.angela.config;

import java.util.List;

public class Config {
	private List<String> autoScans;
	private int port;
	private int maxOnline;
	private String logLevel;

	public List<String> getAutoScans() {
		return autoScans;
	}

	public void setAutoScans(List<String> autoScans) {
		this.autoScans = autoScans;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getMaxOnline() {
		return maxOnline;
	}

	public void setMaxOnline(int maxOnline) {
		this.maxOnline = maxOnline;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public String toString() {
		return "config auto-scan " + autoScans + " server-port " + port + " max-online " + maxOnline + " log-level "
				+ logLevel;
	}
}

/*
 * Loads melo.xml from the classpath root once, when the class is initialised, into a static Config
 * that every ConfigParse instance returns. Each direct child element of the root is passed by name
 * and text to parse, which sets the port, the connection limit and the log level and collects the
 * packages to scan.
 */
package org.jaldevex.angela.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ConfigParse {

	private static Config config = new Config();
	private static Logger logger = LoggerFactory.getLogger(ConfigParse.class);

	static {
		SAXReader saxReader = new SAXReader();
		// keep external entities out of the configuration
		try {
			saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		InputStream is = ConfigParse.class.getResourceAsStream("/melo.xml");
		try {
			Document document = saxReader.read(is);
			Element melo = document.getRootElement();
			Iterator<?> i = melo.elementIterator();
			while (i.hasNext()) {
				Element node = (Element) i.next();
				parse(node.getName(), node.getText());
			}
			logger.info(config.toString());
		} catch (DocumentException e) {
			e.printStackTrace();
			// A document error prints the trace and ends the JVM with status 0.
			System.exit(0);
		}
	}

	public Config getConfig() {
		return config;
	}

	private static void parse(String name, String value) {
		List<String> scans = config.getAutoScans();
		// The scan list is created on the first element, so repeated auto-scan elements add up
		// while other repeated elements overwrite; unknown names are ignored.
		if (scans == null) {
			scans = new ArrayList<String>();
			config.setAutoScans(scans);
		}

		name = name.trim();
		value = value.trim();

		if (name.equals("auto-scan")) {
			scans.add(value);
		} else if (name.equals("server-port")) {
			config.setPort(Integer.parseInt(value));
		} else if (name.equals("max-online")) {
			config.setMaxOnline(Integer.parseInt(value));
		} else if (name.equals("log-level")) {
			config.setLogLevel(value);
		}
	}
}

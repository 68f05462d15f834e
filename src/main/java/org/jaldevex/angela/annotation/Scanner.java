/*
 * Builds the routing table from compiled classes. pack loads the top-level .class files lying
 * directly in a package directory on the classpath into a shared name-to-class map, and controller
 * then walks that map. For each class with Controller and a class-level RequestMapping, controller
 * makes one instance and turns its RequestMapping methods into Rules with an anchored regex; a
 * RequestAuthImpl class becomes the Auth. Call pack for every package before controller, then read
 * the results through getRules and getAuth.
 */
package org.jaldevex.angela.annotation;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaldevex.angela.server.request.Auth;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Scanner {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private FilenameFilter javaClassFilter;
	
	private Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	private final String CLASS_FILE_SUFFIX = ".class";

	private List<Rule> rules = new ArrayList<Rule>();
	private Auth auth;

	public List<Rule> getRules() {
		return rules;
	}
	
	public Auth getAuth() {
		return auth;
	}

	public Scanner() {
		this.javaClassFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Drops nested and anonymous class files, whose names contain a dollar sign, such
				// as Outer$Inner.class.
				return name.contains("$") == false;
			}
		};
	}

	private String getBasePath(String path) {
		URL url = this.getClass().getResource("/" + path);
		// A package missing from the classpath gives an empty path, which pack reports as not a
		// directory.
		return url == null ? "" : url.getPath();
	}

	public void pack(String pack) throws ClassNotFoundException {
		logger.info("scan package " + pack);
		String path = pack.replace(".", "/");
		String basePath = getBasePath(path);

		File dir = new File(basePath);

		if (dir.isDirectory()) {
			File[] fs = dir.listFiles(javaClassFilter);
			for (File f : fs) {
				if (f.getAbsolutePath().endsWith(this.CLASS_FILE_SUFFIX)) {
					String className = pack + "." + f.getName();
					// Strips the extension: com.x plus Foo.class gives com.x.Foo.class, then
					// com.x.Foo.
					className = className.substring(0, className.lastIndexOf("."));
					this.classes.put(className, Class.forName(className));
				}
			}
		} else {
			System.out.println(pack + " is not directory");
		}
	}

	public void controller() throws InstantiationException, IllegalAccessException {
		for (Entry<String, Class<?>> entry : this.classes.entrySet()) {
			logger.debug("scan controller " + entry.getKey());
			Class<?> clazz = entry.getValue();
			Controller controller = clazz.getAnnotation(Controller.class);
			if (controller != null) {
				RequestMapping mapping = clazz.getAnnotation(RequestMapping.class);
				if (mapping != null) {
					// 拿到类实例，后面反射调用方法要用到
					Object object = clazz.newInstance();
					String baseUri = mapping.value();
					Method[] methods = clazz.getMethods();
					methods(baseUri, object, methods);
				} else {
					logger.info(entry.getKey() + " has no " + "RequestMapping Annotation");
				}
			}
			
			RequestAuthImpl authImpl = clazz.getAnnotation(RequestAuthImpl.class);
			if(authImpl != null) {
				logger.debug("auth " + clazz.getName());
				// Overwritten on each hit, so with several RequestAuthImpl classes the one reached
				// last in the map's order is kept.
				this.auth = (Auth) clazz.newInstance();
			}
		}
	}

	private void methods(String baseUri, Object object, Method[] methods) {
		Pattern pattern = Pattern.compile("\\{(.*?)\\}");
		for (Method method : methods) {
			Rule rule = new Rule();
			RequestMapping map = method.getAnnotation(RequestMapping.class);
			if (map != null) {
				rule.setUri(baseUri + map.value());
				rule.setRequestMethod(map.method());
				rule.setMethod(method);
				rule.setObject(object);
				Matcher matcher = pattern.matcher(rule.getUri());
				if(matcher.find()) {
					List<String> vars = new ArrayList<String>();
					do {
						vars.add(matcher.group(1));
					} while(matcher.find());
					// replaceAll resets the matcher, so the loop having exhausted it does no harm;
					// /user/{id} gives vars [id] and the pattern ^/user/(.*)$.
					String p = matcher.replaceAll("(.*)");
					rule.setVars(vars.toArray(new String[vars.size()]));
					rule.setPattern(Pattern.compile("^" +  p + "$"));
				}else {
					// With no placeholders the whole URI must match literally, and vars is not set
					// here.
					rule.setPattern(Pattern.compile("^" +  rule.getUri() + "$"));
				}
				logger.debug(rule.toString());
				rules.add(rule);
			}
		}
	}

}

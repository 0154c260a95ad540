// Stand-in for the maker's com.jalralor.core library (not available): reads the program's
// properties file that Maven fills in from the pom.
package com.jalralor.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Properties;

public class PomProperties {

	private final Properties properties = new Properties();

	public static PomProperties load(URL url) {
		PomProperties pom = new PomProperties();
		try (InputStream in = url.openStream()) {
			pom.properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return pom;
	}

	/** The properties file beside the given class, in its package folder. */
	public static String readDefault(Class<?> type) {
		return "/" + type.getPackageName().replace('.', '/') + "/pom.properties";
	}

	public String getName() {
		return getProperty("name");
	}

	public String getVersion() {
		return getProperty("version");
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

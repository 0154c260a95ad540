// Stand-in for the maker's com.jalralor.core library (not available): one shared instance per class.
package com.jalralor.core.services;

import java.util.HashMap;
import java.util.Map;

public final class Services {

	private static final Map<Class<?>, Object> INSTANCES = new HashMap<>();

	private Services() {
	}

	/** Creates the instance with its no-argument constructor on first use. */
	public static synchronized <T> T get(Class<T> type) {
		Object instance = INSTANCES.get(type);
		if (instance == null) {
			try {
				instance = type.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create " + type.getName(), e);
			}
			INSTANCES.put(type, instance);
		}
		return type.cast(instance);
	}
}

// Stand-in for the maker's com.jalralor.filestorage library (not available): typed key/value
// settings kept in one file by Java serialization; listening classes take part through their
// @Def, @Load and @Save methods.
package com.jalralor.filestorage.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileStorage {

	private final File file;
	private final Map<String, Serializable> values = new HashMap<>();
	private final List<Object> listeners = new ArrayList<>();

	public FileStorage(File file) {
		this.file = file;
	}

	public void store(String key, Serializable value) {
		values.put(key, value);
	}

	/** Null when the key is absent. */
	public Object get(String key) {
		return values.get(key);
	}

	/** The stored value when it has the default's type, else the default. */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getDef(String key, T def) {
		Object value = values.get(key);
		return def.getClass().isInstance(value) ? (T) value : def;
	}

	public void addListenClass(Object listener) {
		listeners.add(listener);
	}

	@SuppressWarnings("unchecked")
	public void load() throws IOException {
		values.clear();
		if (file.isFile()) {
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				values.putAll((Map<String, Serializable>) in.readObject());
			} catch (ClassNotFoundException | ClassCastException e) {
				throw new IOException("Unreadable settings file " + file, e);
			}
		} else {
			call(Def.class);
		}
		call(Load.class);
	}

	public void save() throws IOException {
		call(Save.class);
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new HashMap<>(values));
		}
	}

	private void call(Class<? extends Annotation> annotation) throws IOException {
		for (Object listener : listeners) {
			for (Class<?> c = listener.getClass(); c != Object.class; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (method.isAnnotationPresent(annotation)) {
						invoke(listener, method);
					}
				}
			}
		}
	}

	private void invoke(Object listener, Method method) throws IOException {
		try {
			method.setAccessible(true);
			if (method.getParameterCount() == 1) {
				method.invoke(listener, this);
			} else {
				method.invoke(listener);
			}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}
}

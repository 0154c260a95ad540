// Stand-in for the maker's com.jalralor.core library (not available): a thread-safe value holder
// whose listeners hear each new value.
package com.jalralor.core.property;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ValueProperty<T> {

	private volatile T value;
	private final List<ValueListener<T>> listeners = new CopyOnWriteArrayList<>();

	public ValueProperty() {
	}

	public ValueProperty(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
		for (ValueListener<T> listener : listeners) {
			listener.changed(value);
		}
	}

	public boolean isEmpty() {
		return value == null;
	}

	public void addListener(ValueListener<T> listener) {
		listeners.add(listener);
	}

	public void removeListener(ValueListener<T> listener) {
		listeners.remove(listener);
	}
}

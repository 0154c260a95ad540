// Stand-in for the maker's com.jalralor.core library (not available).
package com.jalralor.core.property;

@FunctionalInterface
public interface ValueListener<T> {

	void changed(T newValue);
}

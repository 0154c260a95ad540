// Stand-in for the maker's com.jalralor.core library (not available).
package com.jalralor.core.util;

@FunctionalInterface
public interface SetGet<K, V> {

	V get(K key);
}

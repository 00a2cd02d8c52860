package com.bravevo.txtfl;

import java.util.HashMap;

/**
 * HashMap that stores its keys in lower case, so that lookups ignore case.
 */
public class HashMapInsensitive<K, V> extends HashMap {

	private static final long serialVersionUID = -4158853282202904243L;

	@Override
	public Object put(Object key, Object value) {
		// The key is cast to String, so a non-String key throws ClassCastException. Plain get
		// stays case-sensitive, so use getInsensitive.
		return putInsensitive((String) key, value);
	}

	public Object putInsensitive(String key, Object value) {
		return super.put(key.toLowerCase(), value);
	}

	public V getInsensitive(String key) {
		return (V) super.get(key.toLowerCase());
	}
}

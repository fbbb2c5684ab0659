/*
 * A serializable key-value holder wrapping one HashMap, with a chainable put and static factories.
 * Serializing it requires every stored value to be serializable.
 */
package com.galsavio.tool;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> map = new HashMap<String, Object>();

	/**
	 * Returns the live map, so changes made through it show up in this object.
	 */
	public Map<String, Object> getMap() {
		return map;
	}

	public Object getValue(String key) {
		return map.get(key);
	}

	public BaseData put(String key, Object value) {
		map.put(key, value);
		return this;
	}

	public Object getKey(String key) {
		return map.get(key);
	}

	public static BaseData newInstance() {
		return new BaseData();
	}

	public static BaseData newInstance(String key, Object value) {
		return new BaseData().put(key, value);
	}

}

/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.Poi (no registry serves that SDK):
 * a named place near the fix. Its callers read only the name.
 */
package com.baidu.location;

public class Poi {

	private final String name;

	Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.UiSettings (no registry serves that SDK).
 * The stand-in map takes no gestures, so the switches are accepted and change nothing.
 */
package com.baidu.mapapi.map;

public class UiSettings {

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
	}
}

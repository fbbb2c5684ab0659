/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.InfoWindow (no registry serves that SDK):
 * a view shown at a point. BaiduMap keeps the one shown; the stand-in does not draw it.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View view;
	private final LatLng position;

	/** yOffset: pixels the window is lifted above the point; unused without drawing. */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}
}

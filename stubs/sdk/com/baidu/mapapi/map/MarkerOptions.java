/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MarkerOptions (no registry serves that
 * SDK): what BaiduMap.addOverlay makes a Marker from. Icons are accepted and not drawn.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions {

	LatLng position;
	Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}

	/** The stand-in draws no perspective. */
	public boolean isPerspective() {
		return false;
	}
}

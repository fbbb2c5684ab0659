/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.Marker (no registry serves that SDK):
 * a marker BaiduMap keeps, with its position and the extra-info Bundle the app gave it, until it is removed.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final BaiduMap map;
	private LatLng position;
	private final Bundle extraInfo;

	Marker(BaiduMap map, LatLng position, Bundle extraInfo) {
		this.map = map;
		this.position = position;
		this.extraInfo = extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	/** Takes the marker off its map. */
	public void remove() {
		map.getMarkers().remove(this);
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}

/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.map.MapView (no registry serves that SDK):
 * a plain View that draws no tiles. Its BaiduMap keeps what the app puts on the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Lifecycle calls: the stand-in holds no renderer to pause or free. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}

/*
 * Tests of the drug-recycling map: it draws the user's fix and the recycling points, opens a
 * point's info window, and hands a route to Baidu or Gaode maps. tap and text are static and
 * shared with ThePilotAreaActivityTest; tap finds markers by their "title" extra. The second test
 * checks that coming back to the screen redraws the markers without adding duplicates.
 */
package com.galsavio.szwcg.garbageclassification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DrugRecyclingActivityTest extends AppTestCase {


	/** Taps the marker with that title, or the user's own ("me", no title), and gives the window shown. */
	static View tap(BaiduMap map, String title) {
		// Clicks every marker whose title matches. String.valueOf turns null into "null", so a
		// null title matches markers that have no "title" extra, such as the user's own marker.
		for (Marker marker : map.getMarkers()) {
			if (String.valueOf(title).equals(String.valueOf(marker.getExtraInfo().getString("title")))) {
				map.clickMarker(marker);
			}
		}
		// Returns null when no info window is shown after the taps.
		return map.getInfoWindow() == null ? null : map.getInfoWindow().getView();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void thePointsOnTheMapAndTheWayToThem() throws Exception {
		fixAt(31.3000, 120.6200);
		DrugRecyclingActivity activity = Robolectric.setupActivity(DrugRecyclingActivity.class);
		BaiduMap map = activity.mBaiduMap;
		// Me and the two points
		waitFor(() -> map.getMarkers().size() == 3);
		assertEquals("药品回收点总数：2个", text(activity.getWindow().getDecorView(), R.id.bmaptext));

		View window = tap(map, "老百姓大药房（观前店）");
		assertEquals("姑苏区观前街88号", text(window, R.id.map_address));
		window.findViewById(R.id.confirmSubmit).performClick();
		View nav = ShadowDialog.getLatestDialog().findViewById(R.id.bdMapIcon).getRootView();
		assertEquals("百度(点击下载)", text(nav, R.id.bd_tv));
		assertEquals("高德(点击下载)", text(nav, R.id.gd_tv));
		nav.findViewById(R.id.bdMapIcon).performClick();
		// The Baidu walking route goes from the fix (31.3,120.62) to the tapped point.
		assertEquals("baidumap://map/walknavi?origin=31.3,120.62&destination=31.3125,120.6325",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// Choosing an app closes the navigation dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		window = tap(map, "雷允上药店（石路店）");
		assertEquals("雷允上药店（石路店）", text(window, R.id.map_title));
		window.findViewById(R.id.confirmSubmit).performClick();
		// Uses the view taken from the first dialog, so this holds only if the screen shows that
		// same dialog again.
		nav.findViewById(R.id.gdMapIcon).performClick();
		Intent gaode = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", gaode.getPackage());
		assertEquals("androidamap://navi?sourceApplication=苏州微城管&poiname=姑苏区石路12号&lat=31.3112&lon=120.602&dev=1&style=2",
				gaode.getDataString());

		// A tap on the map closes the window; one on my own marker opens none
		map.clickMap(new LatLng(31.31, 120.61));
		// A tap on the map clears the info window.
		assertNull(map.getInfoWindow());
		assertNull(tap(map, null));
	}

	@Test
	public void aNewFixDrawsMeAndThePointsOnce() throws Exception {
		fixAt(31.3000, 120.6200);
		ActivityController<DrugRecyclingActivity> screen = Robolectric.buildActivity(DrugRecyclingActivity.class).setup();
		BaiduMap map = screen.get().mBaiduMap;
		waitFor(() -> map.getMarkers().size() == 3);
		// Away and back: the location starts again, and its fix asks for the points again
		screen.pause().stop().restart().start().resume();
		waitFor(() -> server.requests.size() == 2);
		// Waits for at least three markers, then requires exactly three, so markers drawn again on
		// top of the old ones would fail the check.
		waitFor(() -> map.getMarkers().size() >= 3);
		assertEquals(3, map.getMarkers().size());
	}
}

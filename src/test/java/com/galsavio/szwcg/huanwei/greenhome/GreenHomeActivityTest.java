/*
 * Tests of the green-home map: homes within range of the fix are drawn with their average rating
 * and distance, ratings are posted to the server, and locating again redraws around a new fix.
 * open stores the user and fix and waits until the homes are drawn; tapHome and rate then drive
 * the info window and the rating dialog. An empty user name counts as a visitor, whom rating sends
 * to log in.
 */
package com.galsavio.szwcg.huanwei.greenhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.login.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class GreenHomeActivityTest extends AppTestCase {

	/**
	 * Set by open; tapHome and the tests read markers from it.
	 */
	private BaiduMap map;

	/** Opens the screen at a fix in Suzhou and waits for the homes near it. */
	private GreenHomeActivity open(String userName) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", userName).commit();
		fixAt(31.3000, 120.6200);
		// The user name must be stored and the fix set before the screen is created.
		GreenHomeActivity activity = Robolectric.setupActivity(GreenHomeActivity.class);
		map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The third marker must carry a title, so the wait ends only once a home has been
				// drawn.
				return map.getMarkers().size() == 3 && map.getMarkers().get(2).getExtraInfo().containsKey("title");
			}
		});
		return activity;
	}

	private View tapHome(String name) {
		for (Marker marker : map.getMarkers()) {
			if (name.equals(marker.getExtraInfo().getString("title"))) {
				map.clickMarker(marker);
			}
		}
		// Returns the info window of the last matching marker clicked.
		return map.getInfoWindow().getView();
	}

	/**
	 * Opens the rating dialog, picks an item and waits for the shown average. The item index is
	 * the star count minus one, so item 4 gives 5 stars and item 0 gives 1.
	 */
	private void rate(View window, int item, final String average) throws Exception {
		window.findViewById(R.id.pingfenBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		final TextView averageTv = (TextView) window.findViewById(R.id.pingfen_TV);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return average.equals(averageTv.getText().toString());
			}
		});
	}

	@Test
	public void ratingAHomeChangesItsAverage() throws Exception {
		open("13800000001");
		// Me and the two homes within 1000 m; 阳澄湖新村, 9 km away, is not listed
		View window = tapHome("石湖苑");
		assertEquals("石湖苑", ((TextView) window.findViewById(R.id.map_title)).getText().toString());
		assertEquals("3.0", ((TextView) window.findViewById(R.id.pingfen_TV)).getText().toString());
		// The distance from the fix is shown in metres.
		assertEquals("距离330米", ((TextView) window.findViewById(R.id.map_address)).getText().toString());

		// The home starts with one rating of 3; adding 5 stars gives (3 + 5) / 2 = 4.0.
		rate(window, 4, "4.0");
		// Rating again replaces the user's rating
		rate(window, 0, "2.0");
		JSONObject shihu = server.find("greenHomes", "id", "g2");
		assertEquals(2, shihu.getJSONArray("ratings").size());
		// Two ratings remain, and the user's is the second, with one star.
		assertEquals(1, shihu.getJSONArray("ratings").getJSONObject(1).getIntValue("starcount"));

		// The other home keeps its own average
		window = tapHome("金鸡湖花园");
		// The other home's 4.5 is unchanged by these ratings.
		assertEquals("4.5", ((TextView) window.findViewById(R.id.pingfen_TV)).getText().toString());
	}

	@Test
	public void locatingAgainMovesMeAndShowsJustTheHomesNearTheNewFix() throws Exception {
		GreenHomeActivity activity = open("13800000001");
		tapHome("石湖苑");
		// Moves the fix about 9 km, close to 阳澄湖新村.
		fixAt(31.3400, 120.7000);
		activity.findViewById(R.id.location_lin).performClick();
		// Two markers: the new fix and the one home in range.
		waitFor(() -> map.getMarkers().size() == 2);
		// The user's marker comes first, at the new latitude.
		assertEquals(31.34, map.getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals("阳澄湖新村", map.getMarkers().get(1).getExtraInfo().getString("title"));
		// Redrawing closes the window opened at the old fix.
		assertNull(map.getInfoWindow());
	}

	@Test
	public void ratingAsksAVisitorToLogInFirst() throws Exception {
		// An empty user name is treated as a visitor.
		GreenHomeActivity activity = open("");
		tapHome("金鸡湖花园").findViewById(R.id.pingfenBtn).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The rating dialog never opens for a visitor.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

/*
 * Tests of the pilot-community map: the fix is sent to the server, the communities near it are
 * drawn, and a community's photo buttons open the image viewer with that community's list. It
 * reuses tap and text from DrugRecyclingActivityTest. Tapping the user's own marker must leave the
 * window open for the last community and start nothing.
 */
package com.galsavio.szwcg.garbageclassification;

import static com.galsavio.szwcg.garbageclassification.DrugRecyclingActivityTest.tap;
import static com.galsavio.szwcg.garbageclassification.DrugRecyclingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.view.ShowImageViewActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ThePilotAreaActivityTest extends AppTestCase {

	@Test
	public void theHomesNearTheFixWithTheirPhotos() throws Exception {
		fixAt(31.3000, 120.6200);
		ThePilotAreaActivity activity = Robolectric.setupActivity(ThePilotAreaActivity.class);
		BaiduMap map = activity.mBaiduMap;
		// Me and the two homes within 1000 m of me
		waitFor(() -> map.getMarkers().size() == 3);
		// The fix 31.3000 is sent as the latitude parameter "31.3".
		assertEquals("31.3", server.requests.get(0).param("latitude"));
		assertEquals("试点小区总数：2个", text(activity.getWindow().getDecorView(), R.id.bmaptext));

		View window = tap(map, "金鸡湖花园");
		assertEquals("金鸡湖花园", text(window, R.id.map_title));
		window.findViewById(R.id.image2).performClick();
		Intent photos = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("http://cityservice.example/files/green_1.png", "http://cityservice.example/files/green_2.png"),
				photos.getStringArrayListExtra("image_list"));
		// Android hands the viewer a copy of the list, which the map screen reuses for its next marker
		photos.putStringArrayListExtra("image_list", new ArrayList<String>(photos.getStringArrayListExtra("image_list")));
		ShowImageViewActivity viewer = Robolectric.buildActivity(ShowImageViewActivity.class, photos).setup().get();
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
		// The viewer starts at the first of two photos.
		assertEquals("1/2", text(viewer.getWindow().getDecorView(), R.id.showBottom));

		window = tap(map, "石湖苑");
		assertEquals("石湖苑", text(window, R.id.map_title));
		window.findViewById(R.id.image1).performClick();
		assertEquals(Arrays.asList("http://cityservice.example/files/green_3.png"),
				shadowOf(activity).getNextStartedActivity().getStringArrayListExtra("image_list"));

		// My own marker is no community: the window stays as it was and nothing opens
		assertSame(window, tap(map, null));
		window.findViewById(R.id.image1).performClick();
		// With no community chosen by that tap, nothing starts.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}

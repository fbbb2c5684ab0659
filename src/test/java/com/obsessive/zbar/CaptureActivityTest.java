/*
 * Checks that scanner screens act on a decoded code. StandInCamera.pointAt writes a QR picture of
 * the text and names it in a system property, and showSurface runs the preview's surfaceCreated
 * callbacks. Each test then waits for the screen to start the next activity and checks that
 * intent.
 */
package com.obsessive.zbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.bike.BikeSaoMaWebViewActivity;
import com.zbar.lib.ThreeBags;
import com.zbar.lib.camera.StandInCamera;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics are needed so the QR bitmap is really drawn and compressed to PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest extends AppTestCase {

	@After
	public void putCameraAway() {
		// Clearing the picture property keeps one test's code from reaching the next.
		StandInCamera.putAway();
	}

	@Test
	public void aScannedBikeCodeGoesToTheRental() throws Exception {
		StandInCamera.pointAt("SZ-BIKE-20817");
		Intent intent = new Intent().putExtra("type", "bike").putExtra("strtoken", "tk-5").putExtra("bikeType", "0");
		final CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		StandInCamera.showSurface(activity);
		// peek leaves the intent in place for getNextStartedActivity below.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent rental = shadowOf(activity).getNextStartedActivity();
		assertEquals(BikeSaoMaWebViewActivity.class.getName(), rental.getComponent().getClassName());
		assertEquals("SZ-BIKE-20817", rental.getStringExtra("code"));
		assertEquals("tk-5", rental.getStringExtra("strtoken"));
		// The bike scanner finishes itself after handing the code on.
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void theOldHomeThreeBagsScannerOpensTheShopsPage() throws Exception {
		StandInCamera.pointAt("http://cityservice.example/szcgServices/service/threebags/shop.do?id=88");
		final ThreeBags activity = Robolectric.setupActivity(ThreeBags.class);
		StandInCamera.showSurface(activity);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://cityservice.example/szcgServices/service/threebags/shop.do?id=88", page.getStringExtra("url"));
		assertEquals("门前三包", page.getStringExtra("title"));
	}
}

/*
 * Checks the pole scanning screen through StandInCamera, which the test points at a code before or
 * during the scan. A code the server knows no pole for gives a not-found toast and leaves the
 * screen open. After a two-second pause the screen reads again, and a known code is looked up on
 * the server before the screen finishes with RESULT_OK and the pole's number, name and address as
 * extras.
 */
package com.galsavio.szwcg.lighting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galsavio.szwcg.AppTestCase;
import com.zbar.lib.camera.StandInCamera;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightingSaoMaActivityTest extends AppTestCase {

	@After
	public void putCameraAway() {
		// Clears the camera setup after each test so a code or surface from this test does not
		// carry into the next one.
		StandInCamera.putAway();
	}

	@Test
	public void aScannedPoleComesBackWithItsName() throws Exception {
		// a code the stand-in knows no pole for: a toast, and the screen scans again after a pause
		StandInCamera.pointAt("ZM-XXX-9999");
		final LightingSaoMaActivity activity = Robolectric.setupActivity(LightingSaoMaActivity.class);
		// Giving the activity its surface is what starts the camera reading the code set above.
		StandInCamera.showSurface(activity);
		waitFor(() -> "未找到该路灯杆，请重新扫码".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, activity.isFinishing());

		StandInCamera.pointAt("ZM-RMR-0107");
		// Advances the clock by two seconds so the paused rescan runs; without it the second code
		// would never be read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent pole = shadowOf(activity).getResultIntent();
		assertEquals("ZM-RMR-0107", pole.getStringExtra("equipmentNumber"));
		assertEquals("人民路107号路灯杆", pole.getStringExtra("lgname"));
		assertEquals("姑苏区人民路107号", pole.getStringExtra("address"));
		assertEquals("ZM-RMR-0107", server.requests.get(server.requests.size() - 1).param("equipmentNumber"));
	}
}

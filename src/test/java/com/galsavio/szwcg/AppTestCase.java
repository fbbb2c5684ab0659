package com.galsavio.szwcg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * Base of the app's tests: a fresh backend stand-in for each test, the permissions the app asks for
 * granted as a user would, and a wait that runs the main looper until an answer has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected BackendServer server;

	@Before
	public void startStandIn() throws Exception {
		server = BackendServer.start();
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
		}
		org.robolectric.Robolectric.buildContentProvider(MediaProviderStandIn.class).create("media");
	}

	/** Lets answers still on their way reach the test that asked for them, not the next one. */
	@After
	public void settle() throws Exception {
		for (int turn = 0; turn < 10; turn++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A fresh GPS fix on the device, which the location stand-in hands to the app. */
	protected static void fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Counted in turns, not clock time: Robolectric's clock stands still while the looper is paused.
		for (int turn = 0; turn < 500; turn++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("Timed out waiting");
	}
}

/*
 * Checks the update prompt that the main screen shows when opened from the welcome path and the
 * server's version record is newer than the app's. offer edits that record, remembers the latest
 * dialog and waits for a different one, so each call sees only its own prompt. On an unforced
 * update, accepting starts UpdateService with the download URL. The test then runs that service
 * itself and expects an install intent for the served package and a finished notification. On a
 * forced update, accepting downloads with a progress dialog, starts the installer and kills the
 * process, and refusing by button or back also kills it.
 */
package com.galsavio.szwcg.mian;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.welcome.UpdateService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

public class AppUpdateTest extends AppTestCase {

	/** Opens the main screen from Welcome while the stand-in offers version 1.1, and waits for the prompt. */
	private AlertDialog offer(String forced) throws Exception {
		// The server's appVersion record is changed in place, so the offered version and the
		// forced flag hold for every later version check in the same test.
		server.data.getJSONObject("appVersion").put("vsion", "1.1");
		server.data.getJSONObject("appVersion").put("forcedescalation", forced);
		// The comparison is by identity with the dialog shown before this call, so offer can run
		// several times in one test. Waiting for non-null would instead return the previous prompt
		// at once.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		CenteractivityNewTest.open("13800000001");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The install intent hands over the package the stand-in serves. */
	private static void assertInstalls(Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer gets the file the service saved, and its bytes must equal the package the
		// server serves from stubs/server/files.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/SZWCG.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		AlertDialog prompt = offer("false");
		assertEquals("修复已知问题。请更新后使用。", shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the click, so the service start is
		// recorded before it is read.
		shadowOf(getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://cityservice.example/files/SZWCG.apk", start.getStringExtra("downLoadURL"));

		// Robolectric only records the start request, so the test builds the service from the same
		// intent and calls startCommand. The download then runs until an activity is started.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertInstalls(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Index 0 expects the download notification to be the only active one at this point.
		Notification done = ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0].getNotification();
		assertEquals("下载完成，点击安装", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aForcedUpdateDownloadsWithProgressOrClosesTheApp() throws Exception {
		AlertDialog prompt = offer("true");
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// In the forced case the kill comes after the download. Waiting for it therefore also
		// waits for the progress dialog to reach 100% and for the installer intent.
		waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("100%", ((TextView) progress.findViewById(R.id.progress_upload_long_yuan_id)).getText().toString());
		assertInstalls(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Refusing a forced update, by its button or by back, closes the app.
		ShadowProcess.clearKilledProcesses();
		offer("true").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the negative button's handler run before the kill is checked.
		shadowOf(getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Kill records last across offers, so each clear makes the next wasKilled check reflect
		// only the refusal just made.
		ShadowProcess.clearKilledProcesses();
		offer("true").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void aTenthMinorReleaseIsNewerThanTheNinth() throws Exception {
		// The installed versionName becomes 1.9 while the server offers 1.10. As strings, "1.10"
		// sorts before "1.9", so the prompt appears only if the parts are compared as numbers, 10
		// above 9.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
				RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		server.data.getJSONObject("appVersion").put("vsion", "1.10");
		CenteractivityNewTest.open("13800000001");
		// Non-null is enough here, since no earlier dialog exists in this test.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("修复已知问题。请更新后使用。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}

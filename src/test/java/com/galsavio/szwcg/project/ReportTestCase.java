package com.galsavio.szwcg.project;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What the report screens' tests do as a user: sign in, stand somewhere, shoot, pick, type. */
public abstract class ReportTestCase extends AppTestCase {

	@After
	public void clearPlace() {
		System.clearProperty("standin.location.country");
	}

	/** Signed in as the seeded user; with a fresh GPS fix in Suzhou when located. */
	protected static void signedIn(boolean located) {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", "13800000001").commit();
		if (located) {
			System.setProperty("standin.location.country", "中国");
			fixAt(31.3, 120.6);
		}
	}

	/** The screen opened last, to close it as Android does. */
	protected static ActivityController<?> opened;

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		opened = screen;
		return screen.get();
	}

	/** The activity the screen started next, built as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Calls the page's goBack bridge as its script would. */
	protected static void bridge(Activity page, String method, String argument) throws Exception {
		Object bridge = shadowOf((WebView) page.findViewById(R.id.common_webview)).getJavascriptInterface("goBack");
		Method call = bridge.getClass().getMethod(method, String.class);
		call.setAccessible(true);
		call.invoke(bridge, argument);
	}

	/** Taps the add tile of the photo grid in that container and answers as the camera app. */
	protected static byte[] shoot(Activity activity, int containerId, String content) throws Exception {
		byte[] bytes = snap(activity, containerId, content);
		idle();
		return bytes;
	}

	/** As shoot, before the screen has run what the photo set off (the fix it asked for has not come). */
	protected static byte[] snap(Activity activity, int containerId, String content) throws Exception {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(containerId).findViewById(R.id.taking_pic_gridview);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] bytes = (camera.getAction() + " " + content).getBytes("UTF-8");
		Files.write(new File(output.getPath()).toPath(), bytes);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return bytes;
	}

	/** Opens a type picker from that row, marks the rows at those positions and goes back. */
	protected static void pick(Activity activity, int rowId, int... positions) throws Exception {
		// What was started for a result before (the list opening this form) is not the picker.
		while (shadowOf(activity).getNextStartedActivityForResult() != null) {
		}
		activity.findViewById(rowId).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(activity).peekNextStartedActivityForResult() != null;
			}
		});
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		Activity picker = open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.type_dialog_listview_id);
		for (int position : positions) {
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		picker.findViewById(R.id.head_back).performClick();
		shadowOf(activity).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps the button and gives the message the screen showed. */
	protected static String refusal(Activity activity, int buttonId) {
		activity.findViewById(buttonId).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void submitted(final Activity activity, int buttonId) throws Exception {
		activity.findViewById(buttonId).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/** The screen's own report id, as if a report under it had reached the stand-in already. */
	protected void alreadyHeld(Activity activity, String kind) {
		JSONObject held = new JSONObject();
		held.put("kind", kind);
		held.put("onlyid", (String) ReflectionHelpers.getField(activity, "uuid"));
		server.list("reports").add(held);
	}

	/** The case list the screen opened, as the stand-in answers it for the signed-in user. */
	protected static String caseList(Intent opened) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL(opened.getStringExtra("url")).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write("userName=13800000001".getBytes(StandardCharsets.UTF_8));
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected byte[] kept(String url) throws Exception {
		return Files.readAllBytes(new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1)).toPath());
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

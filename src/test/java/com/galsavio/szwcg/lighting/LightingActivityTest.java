/*
 * Drives the street-light report form. A fault report is tied to a pole found by scanning its
 * code, a dark-area report to where the user stands, and each ends as an entry in the server's
 * lightReports list. open() stores the user and, when asked, sets a location fix and an address
 * before building the form. scan() and photo() act as the scanner and camera screens and feed
 * their results back through receiveResult, and submit() fills the description, taps submit, waits
 * for the form to finish and returns the newest saved report. After each test the camera and the
 * address property are reset so they do not carry into the next test.
 */
package com.galsavio.szwcg.lighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.domin.Db_lightList;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.zbar.lib.camera.StandInCamera;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightingActivityTest extends AppTestCase {

	private ActivityController<LightingActivity> controller;
	private LightingActivity activity;
	/**
	 * Set by submit() to the intent for the report list; the first test opens that list with it.
	 */
	private Intent myReports;

	@After
	public void putAway() {
		// The camera and the system property are static, so they would reach later tests unless
		// reset.
		StandInCamera.putAway();
		System.clearProperty("standin.location.address");
	}

	private void open(boolean located) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", "13800000001").commit();
		if (located) {
			// Set before the form is built, so its first location lookup already finds this
			// address and the fix.
			System.setProperty("standin.location.address", "姑苏区人民路100号");
			fixAt(31.3, 120.6);
		}
		controller = Robolectric.buildActivity(LightingActivity.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the scan icon and scans the code with the scanner screen; its answer comes back to the form. */
	private void scan(String code) throws Exception {
		activity.findViewById(R.id.saomaIcon).performClick();
		// The scanner is started for a result; the same intent goes back to receiveResult so the
		// form matches its request.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LightingSaoMaActivity.class.getName(), started.getComponent().getClassName());
		// The code is set before the scanner is built, so its first frame already holds it.
		StandInCamera.pointAt(code);
		final LightingSaoMaActivity scanner = Robolectric.buildActivity(LightingSaoMaActivity.class, started).setup().get();
		StandInCamera.showSurface(scanner);
		// The scanner finishes itself after reading a code; only then are its result code and
		// intent ready to hand back.
		waitFor(() -> scanner.isFinishing());
		shadowOf(activity).receiveResult(started, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
	}

	/** Taps the camera tile and answers as the camera app: writes the picture where it was asked. */
	private byte[] photo(String content) throws Exception {
		activity.findViewById(R.id.addCamera).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The form chooses where the picture goes; the test writes its bytes there, as a camera
		// app would.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Each photo gets distinct bytes, so its copy on the server can be matched to it.
		byte[] bytes = ("JPEG " + content).getBytes("UTF-8");
		Files.write(new File(output.getPath()).toPath(), bytes);
		// The result data is an empty intent; the picture itself is the file written at the form's
		// URI.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return bytes;
	}

	private JSONObject submit(String description) throws Exception {
		((EditText) activity.findViewById(R.id.wordEt)).setText(description);
		activity.findViewById(R.id.submitBtn).performClick();
		// The form finishes after a report has been accepted.
		waitFor(() -> activity.isFinishing());
		myReports = shadowOf(activity).getNextStartedActivity();
		assertEquals(LightingListActivity.class.getName(), myReports.getComponent().getClassName());
		// The form is destroyed before a later open() builds a new one.
		controller.pause().stop().destroy();
		JSONArray reports = server.list("lightReports");
		// The last entry is the report this submit created.
		JSONObject report = reports.getJSONObject(reports.size() - 1);
		assertEquals("上报成功，案卷编号为：" + report.getString("eventId"), ShadowToast.getTextOfLatestToast());
		return report;
	}

	@Test
	public void reportsABrokenLightByItsPoleAndADarkAreaWhereTheUserIs() throws Exception {
		open(true);
		waitFor(() -> text(R.id.addrEt).equals("姑苏区人民路100号"));
		scan("ZM-RMR-0107");
		assertEquals("ZM-RMR-0107", text(R.id.deviceNum_et));
		// The scan replaces the located address with the pole's address.
		assertEquals("姑苏区人民路107号", text(R.id.addrEt));
		byte[] first = photo("pole");
		byte[] second = photo("lamp");
		JSONObject report = submit("路灯白天常亮");
		assertEquals("13800000001", report.getString("userName"));
		// The fault tab sends category 11; the dark-area report below sends 12.
		assertEquals(11, report.getIntValue("eventCategoryId"));
		assertEquals("ZM-RMR-0107", report.getString("equipmentNumber"));
		assertEquals("路灯白天常亮", report.getString("description"));
		assertEquals("姑苏区人民路107号", report.getString("location"));
		assertEquals("1", report.getString("status"));
		JSONArray images = report.getJSONArray("imageUrls");
		// Images keep the order the photos were taken; kept() reads the server's copy named by the
		// URL's last segment.
		assertArrayEquals(first, kept(images.getJSONObject(0).getString("imagePath")));
		assertArrayEquals(second, kept(images.getJSONObject(1).getString("imagePath")));

		// a dark area has no pole: the place is where the user stands
		open(true);
		activity.findViewById(R.id.tab_right).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.device_rel).getVisibility());
		waitFor(() -> text(R.id.addrEt).equals("姑苏区人民路100号"));
		report = submit("桥下一段没有路灯");
		assertEquals(12, report.getIntValue("eventCategoryId"));
		// A dark-area report sends an empty equipment number.
		assertEquals("", report.getString("equipmentNumber"));
		assertEquals("姑苏区人民路100号", report.getString("location"));
		// The latitude is the one from the location fix.
		assertEquals(31.3, Double.parseDouble(report.getString("latitude")), 1e-6);
		assertEquals(0, report.getJSONArray("imageUrls").size());

		// both are open in my reports, and the first one's details show it
		LightingListActivity list = Robolectric.buildActivity(LightingListActivity.class, myReports).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// The count is written as 3 + 2: the two reports just sent on top of three others.
		waitFor(() -> rows.getCount() == 3 + 2);
		int position = 1;
		// Row order is not assumed: the walk from position 1 stops at the row whose pole matches
		// the one scanned.
		while (!((Db_lightList) rows.getItemAtPosition(position)).getDeviceID().equals("ZM-RMR-0107")) {
			position++;
		}
		rows.performItemClick(null, position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		final LightingDetails details = Robolectric.buildActivity(LightingDetails.class, intent).setup().get();
		// The details arrive asynchronously, so this waits until the pole field is filled.
		waitFor(() -> ((TextView) details.findViewById(R.id.ganhao)).getText().length() > 0);
		assertEquals("故障报修", ((TextView) details.findViewById(R.id.type)).getText().toString());
		assertEquals("ZM-RMR-0107", ((TextView) details.findViewById(R.id.ganhao)).getText().toString());
		assertEquals("路灯白天常亮", ((TextView) details.findViewById(R.id.text)).getText().toString());
		assertEquals("姑苏区人民路107号", ((TextView) details.findViewById(R.id.address)).getText().toString());
		assertEquals(2, ((GridView) details.findViewById(R.id.photoGrid)).getCount());
		// The new report shows one status entry.
		assertEquals(1, ((ListView) details.findViewById(R.id.statusListView)).getCount());
	}

	@Test
	public void refusesAFaultWithoutAPoleAndAReportWithoutDescriptionOrPlace() throws Exception {
		open(false);
		int before = server.list("lightReports").size();
		// With no pole scanned, the fault tab refuses first.
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals("请扫描路灯杆上的二维码", ShadowToast.getTextOfLatestToast());
		// a scan given up leaves the pole empty
		activity.findViewById(R.id.saomaIcon).performClick();
		// A cancelled scan with no data must leave the pole field empty.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("", text(R.id.deviceNum_et));
		// The dark-area tab has no pole, so the description is checked next.
		activity.findViewById(R.id.tab_right).performClick();
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.wordEt)).setText("   ");
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals("问题描述不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.wordEt)).setText("路口很暗");
		// no location fix, no address typed
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals("地址不能为空", ShadowToast.getTextOfLatestToast());
		// Back on the fault tab the missing pole is reported again, though a description is now
		// filled in.
		activity.findViewById(R.id.tab_left).performClick();
		activity.findViewById(R.id.submitBtn).performClick();
		assertEquals("请扫描路灯杆上的二维码", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.list("lightReports").size());
		// No refusal sent any request: every check ran before the form talked to the server.
		assertEquals(0, server.requests.size());
	}

	@Test
	public void theHubOpensMyReportsAndTheUnitIntroduction() {
		// Built without a stored user; the hub's two links need none.
		activity = Robolectric.setupActivity(LightingActivity.class);
		activity.findViewById(R.id.head_rightTv).performClick();
		assertEquals(LightingListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.lightMore).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LightingUnitIntroduction.class.getName(), intent.getComponent().getClassName());
		LightingUnitIntroduction introduction = Robolectric.buildActivity(LightingUnitIntroduction.class, intent)
				.setup().get();
		assertEquals("单位简介", ((TextView) introduction.findViewById(R.id.head_center_title_text)).getText().toString());
	}

	private byte[] kept(String url) throws Exception {
		// The server keeps uploads in fileDir under the name after the URL's last slash.
		return Files.readAllBytes(new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1)).toPath());
	}
}

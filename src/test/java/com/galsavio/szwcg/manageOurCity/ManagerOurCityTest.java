/*
 * Tests the report screen: taking the far and near photos, choosing the big and small type in
 * dialogs, writing a description and submitting. open stores a user name, can set a location
 * address and fix, and waits for the category load. photo answers the camera request by writing
 * bytes to the requested file, so the test can compare them with what the server kept. The tests
 * cover an upload that succeeds and deletes the local photos, the order in which missing fields
 * are refused, and a duplicate report turned away by its screen id.
 */
package com.galsavio.szwcg.manageOurCity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ManagerOurCityTest extends AppTestCase {

	private ManagerOurCity activity;

	@After
	public void clearAddress() {
		// The address property is set by open(true), so it is cleared after every test.
		System.clearProperty("standin.location.address");
	}

	/**
	 * With located false no address or fix is given, which is what makes the last check in the
	 * incomplete report test fail.
	 */
	private void open(boolean located) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", "13800000001").commit();
		if (located) {
			System.setProperty("standin.location.address", "江苏省苏州市姑苏区人民路100号");
			// Sets the device's location fix, and the latitude asserted after upload comes from
			// here.
			fixAt(31.3, 120.6);
		}
		activity = Robolectric.buildActivity(ManagerOurCity.class).setup().get();
		// the categories have come when the loading dialog is gone
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** Taps a photo tile and answers as the camera app: writes the picture where it was asked. */
	private byte[] photo(int tileId, String content) throws Exception {
		activity.findViewById(tileId).performClick();
		// The tile click must start the camera for a result, otherwise this call returns nothing
		// to read.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		byte[] bytes = ("JPEG " + content).getBytes("UTF-8");
		// The file is written before the result is delivered, so it is already there when the
		// screen handles the result.
		Files.write(new File(output.getPath()).toPath(), bytes);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return bytes;
	}

	private void choose(int rowId, String tag, int position) {
		activity.findViewById(rowId).performClick();
		// Idling commits the dialog fragment, which findFragmentByTag could not find before that.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.type_dialog_listview_id);
		// A fresh row view is built and passed as the clicked view, and the second idle lets the
		// choice take effect.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void submitRefused(String message) {
		activity.findViewById(R.id.confirmSubmit).performClick();
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitsAReportWithItsFarAndNearPhotos() throws Exception {
		open(true);
		byte[] far = photo(R.id.addFarPhoto, "far");
		byte[] near = photo(R.id.addnearPhoto, "near");
		// Big type position 1 and small type position 0 reach the server as codes "02" and "0201".
		choose(R.id.bigType, "bigType", 1);
		choose(R.id.smallType, "smallType", 0);
		assertEquals("暴露垃圾", ((android.widget.TextView) activity.findViewById(R.id.smallTypeTv)).getText().toString());
		((EditText) activity.findViewById(R.id.inputAddressDes)).setText("人民路口垃圾堆放");
		activity.findViewById(R.id.confirmSubmit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});

		JSONArray reports = server.list("reports");
		assertEquals(1, reports.size());
		JSONObject report = reports.getJSONObject(0);
		assertEquals("13800000001", report.getString("userName"));
		assertEquals("02", report.getString("bigtype"));
		assertEquals("0201", report.getString("smalltype"));
		assertEquals("人民路口垃圾堆放", report.getString("description"));
		assertEquals("江苏省苏州市姑苏区人民路100号", report.getString("address"));
		assertEquals(31.3, Double.parseDouble(report.getString("latitude")), 1e-6);
		JSONArray images = report.getJSONArray("images");
		// The far photo is uploaded first with type "1", and the near photo second with type "2".
		assertEquals("1", images.getJSONObject(0).getString("type"));
		assertEquals("2", images.getJSONObject(1).getString("type"));
		// kept reads the file the server stored under the last path part of each imagePath, so
		// this compares the exact bytes written by photo.
		assertArrayEquals(far, kept(images.getJSONObject(0).getString("imagePath")));
		assertArrayEquals(near, kept(images.getJSONObject(1).getString("imagePath")));

		assertEquals("案卷上报成功，案卷编号为：" + report.getString("eventCode") + ".等待审核中",
				ShadowToast.getTextOfLatestToast());
		assertEquals(EventlistWebViewList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the local photos are gone
		assertEquals(0, new File(android.os.Environment.getExternalStorageDirectory(),
				ManagerOurCity.SAVED_IMAGE_DIR_PATH).listFiles().length);
	}

	@Test
	public void refusesAnIncompleteReport() throws Exception {
		open(false);
		// The checks come in a fixed order: far photo, near photo, big type, small type,
		// description, then the location fix; each field is added only after its refusal is seen.
		submitRefused("请拍摄远景照片");
		photo(R.id.addFarPhoto, "far");
		submitRefused("请拍摄近景照片");
		photo(R.id.addnearPhoto, "near");
		submitRefused("请选择大类");
		// The small type row will not open before a big type is chosen.
		activity.findViewById(R.id.smallType).performClick();
		assertEquals("请先选择大类", ShadowToast.getTextOfLatestToast());
		choose(R.id.bigType, "bigType", 0);
		submitRefused("请选择小类");
		choose(R.id.smallType, "smallType", 2);
		submitRefused("问题描述不能为空");
		((EditText) activity.findViewById(R.id.inputAddressDes)).setText("违规广告牌");
		// no location fix on this device
		submitRefused("未获取到gps点位信息");
		assertEquals(0, server.list("reports").size());
		// The one request is the category load made by open, so no refused submit reached the
		// server.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void refusesADuplicate() throws Exception {
		open(true);
		photo(R.id.addFarPhoto, "far");
		photo(R.id.addnearPhoto, "near");
		choose(R.id.bigType, "bigType", 0);
		choose(R.id.smallType, "smallType", 1);
		((EditText) activity.findViewById(R.id.inputAddressDes)).setText("乱设摊点");
		// a report under this screen's id has reached the stand-in already
		JSONObject held = new JSONObject();
		// The screen's private uuid field is read by reflection, and a report with that onlyid is
		// placed on the server first so the submit counts as a duplicate.
		held.put("onlyid", (String) ReflectionHelpers.getField(activity, "uuid"));
		server.list("reports").add(held);
		activity.findViewById(R.id.confirmSubmit).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		// The duplicate is refused with a toast, yet the screen still finishes and opens the event
		// list.
		assertEquals("该案卷已上报，请勿重复上报", ShadowToast.getTextOfLatestToast());
		// The count stays at one, so nothing was added for the refused report.
		assertEquals(1, server.list("reports").size());
		assertEquals(EventlistWebViewList.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Maps an uploaded image URL to the file the server kept, using the text after the last slash.
	 */
	private byte[] kept(String url) throws Exception {
		return Files.readAllBytes(new File(server.fileDir, url.substring(url.lastIndexOf('/') + 1)).toPath());
	}
}

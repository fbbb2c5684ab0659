/*
 * Drives the muck report form as a signed-in user reaches it. open() loads the smart-muck page in
 * a web view, calls its bridge method startActivityByType with "ztsb", takes the form the page
 * starts and waits until the form has settled. Each test then fills the form through the base
 * class helpers and submits. It checks either the report the server stored, with its photos, toast
 * and next screen, or the refusal the form shows.
 */
package com.galsavio.szwcg.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ZtsbSubmittedActivityTest extends ReportTestCase {

	/** The smart-muck page's report button, as a signed-in user taps it; the small categories have come. */
	private ZtsbSubmittedActivity open() throws Exception {
		signedIn(true);
		Intent page = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewNoJSBack.class)
				.putExtra("url", "http://cityservice.example/suzhoupage/zhi_hui_zha_tu.html").putExtra("title", "智慧渣土")
				.putExtra("method", "GET");
		CommonWebViewNoJSBack muck = open(CommonWebViewNoJSBack.class, page);
		bridge(muck, "startActivityByType", "ztsb");
		final ZtsbSubmittedActivity form = next(muck, ZtsbSubmittedActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Settled means exactly one request has reached the server and the latest dialog
				// is closed; checking both keeps a test from tapping the form while a dialog still
				// covers it.
				return server.requests.size() == 1 && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return form;
	}

	@Test
	public void reportsMuckWithTwoSmallCategoriesAndTwoPhotos() throws Exception {
		ZtsbSubmittedActivity form = open();
		assertEquals("市容管理类", ((TextView) form.findViewById(R.id.project_dlxz_id)).getText().toString());
		// Picking the first and third small categories shows both labels joined by ';', and the
		// report sends that same joined text.
		pick(form, R.id.ztsbxlbtn, 0, 2);
		assertEquals("渣土车未密闭;车轮带泥", ((TextView) form.findViewById(R.id.project_xlxz_id)).getText().toString());
		// shoot returns the bytes of each photo, so they can later be matched, in the order taken,
		// with the files the server keeps.
		byte[] first = shoot(form, R.id.ztsb_pic_image, "front");
		byte[] second = shoot(form, R.id.ztsb_pic_image, "plate");
		type(form, R.id.inputztsbplatenumber, "苏E12345");
		type(form, R.id.inputztsbaddress, "星湖街工地出口");
		type(form, R.id.inputztsbcontent, "渣土车未密闭沿路遗撒");
		submitted(form, R.id.ztsbconfigSubmit);

		JSONObject report = server.list("reports").getJSONObject(0);
		assertEquals("muck", report.getString("kind"));
		assertEquals("101", report.getString("categorylarge"));
		assertEquals("渣土车未密闭;车轮带泥", report.getString("categorysmall"));
		assertEquals("苏E12345", report.getString("carnumber"));
		JSONArray images = report.getJSONArray("images");
		assertArrayEquals(first, kept(images.getJSONObject(0).getString("imagePath")));
		assertArrayEquals(second, kept(images.getJSONObject(1).getString("imagePath")));
		// The toast carries the event code the server gave the report, so the code is read back
		// from the stored report.
		assertEquals("案卷上报成功，案卷编号为：" + report.getString("eventCode") + ".等待审核中", ShadowToast.getTextOfLatestToast());
		Intent cases = shadowOf(form).getNextStartedActivity();
		assertEquals("http://portal.example/szcgServices/service/muckreport/muckReportpage.do", cases.getStringExtra("url"));
		assertTrue(caseList(cases).contains(report.getString("eventCode")));
	}

	@Test
	public void refusesABadEntryAndADuplicate() throws Exception {
		ZtsbSubmittedActivity form = open();
		// Checks run in order: with nothing picked the small category is refused first, and later
		// a single photo fails the two-photo minimum.
		assertEquals("小类不能为空", refusal(form, R.id.ztsbconfigSubmit));
		pick(form, R.id.ztsbxlbtn, 1);
		shoot(form, R.id.ztsb_pic_image, "front");
		assertEquals("图片数量低于最少图片限制，最少上传2张图片", refusal(form, R.id.ztsbconfigSubmit));
		shoot(form, R.id.ztsb_pic_image, "side");
		type(form, R.id.inputztsbaddress, "星湖街");
		type(form, R.id.inputztsbcontent, "道路遗撒");
		// Each plate differs from the accepted 苏E12345 in one way: a digit short, a Latin letter
		// for the province character, or a hyphen. The plate is the assertion message, so a
		// failure names it.
		for (String plate : new String[] { "苏E1234", "AE12345", "苏E12-45" }) {
			type(form, R.id.inputztsbplatenumber, plate);
			assertEquals(plate, "请输入正确车牌号", refusal(form, R.id.ztsbconfigSubmit));
		}
		type(form, R.id.inputztsbplatenumber, "苏E12345");
		// With the report already held, the submit reaches the server but is refused there, so no
		// second report is stored and the form goes back to the smart-muck page.
		alreadyHeld(form, "muck");
		submitted(form, R.id.ztsbconfigSubmit);
		assertEquals("该案卷已上报，请勿重复上报", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.list("reports").size());
		assertEquals("智慧渣土", shadowOf(form).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void anIdCheckAnswerWithoutItsMessageLeavesTheFormUsable() throws Exception {
		ZtsbSubmittedActivity form = open();
		pick(form, R.id.ztsbxlbtn, 1);
		shoot(form, R.id.ztsb_pic_image, "front");
		shoot(form, R.id.ztsb_pic_image, "side");
		type(form, R.id.inputztsbplatenumber, "苏E12345");
		type(form, R.id.inputztsbaddress, "星湖街");
		type(form, R.id.inputztsbcontent, "道路遗撒");
		// The id check answers code 200 with no message field.
		server.route("muckreport/onlymuck.do", request -> JSONObject.parseObject("{\"code\":200}"));
		final View submit = form.findViewById(R.id.ztsbconfigSubmit);
		submit.performClick();
		// Submit is disabled while the check runs and enabled again after the answer, with the
		// dialog closed and nothing stored.
		assertFalse(submit.isClickable());
		waitFor(() -> submit.isClickable());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, server.list("reports").size());
	}
}

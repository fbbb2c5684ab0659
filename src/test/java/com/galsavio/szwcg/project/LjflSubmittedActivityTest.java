/*
 * Tests the garbage report form from end to end, reaching it through the bridge of a web page.
 * Each test fills the form with a photo, two videos, a location, typed fields and a time span
 * taken from a second web page, then submits it to the test server. The stored report is checked
 * field by field. Other tests check each refusal in turn, a duplicate report, a cancelled time
 * page, a missing location and closing the form while it locates. open assumes signedIn has
 * already run.
 */
package com.galsavio.szwcg.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocationListener;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class LjflSubmittedActivityTest extends ReportTestCase {

	/** The garbage-classification page's report button, as a signed-in user taps it. */
	private LjflSubmittedActivity open() throws Exception {
		// The page opens as the app would open it, with GET, and carries the bridge that the
		// report button calls.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewNoJSBack.class)
				.putExtra("url", "http://cityservice.example/suzhoupage/la_ji_fen_lei.html").putExtra("title", "垃圾分类")
				.putExtra("method", "GET");
		CommonWebViewNoJSBack garbage = open(CommonWebViewNoJSBack.class, page);
		// startActivityByType with this type starts the form, which next then builds.
		bridge(garbage, "startActivityByType", "hunheshouyun");
		return next(garbage, LjflSubmittedActivity.class);
	}

	/** The time page opened from the form: its back button asks the page for the span, the page hands it over. */
	private void chooseTime(LjflSubmittedActivity form, String span) throws Exception {
		form.findViewById(R.id.inputtime).performClick();
		// The form starts the time page for a result, so the intent is kept for handing the result
		// back.
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("http://cityservice.example/suzhoupage/time.html", intent.getStringExtra("url"));
		CommonWebViewNoJSBack page = open(CommonWebViewNoJSBack.class, intent);
		// Back does not close the page at once: it makes the web view load time(), and the page's
		// answer comes afterwards.
		page.findViewById(R.id.head_back).performClick();
		idle();
		assertEquals("javascript:time()", shadowOf((android.webkit.WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
		// The page answers through gettime with the start and end joined by a comma, e.g.
		// 08:00,10:00.
		bridge(page, "gettime", span);
		// Delivers the page's result to the form as Android would.
		shadowOf(form).receiveResult(intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}

	private void fill(LjflSubmittedActivity form, String phone) throws Exception {
		type(form, R.id.inputljflcontent, "小区垃圾混装混运");
		type(form, R.id.inputljflAddress, "金鸡湖花园3幢");
		chooseTime(form, "08:00,10:00");
		type(form, R.id.inputreplayname, "王小明");
		// The phone is a parameter so the refusal test can pass a number with one digit missing.
		type(form, R.id.inputreplayphone, phone);
	}

	@Test
	public void reportsMixedCollectionWithItsPhotoAndVideos() throws Exception {
		// true gives a GPS fix at 31.3, 120.6, which the location text and the report's latitude
		// then show.
		signedIn(true);
		LjflSubmittedActivity form = open();
		form.findViewById(R.id.hysbsdxq).performClick();
		assertEquals("http://cityservice.example/szcgServices/service/greenhome/greenhomelist.do",
				shadowOf(form).getNextStartedActivity().getStringExtra("url"));
		form.findViewById(R.id.hhsbguize).performClick();
		assertEquals("混合收运报送规则", shadowOf(form).getNextStartedActivity().getStringExtra("title"));
		// Each shot returns the bytes the camera wrote, which are later compared with the files
		// the server kept.
		byte[] photo = shoot(form, R.id.taking_image, "truck");
		byte[] video = shoot(form, R.id.taking_video, "loading");
		byte[] village = shoot(form, R.id.village_video, "gate");
		form.findViewById(R.id.btnlocalhost).performClick();
		idle();
		assertEquals("当前位置已记录:120.6,31.3", ((TextView) form.findViewById(R.id.textViewlocalhost)).getText().toString());
		fill(form, "13912345678");
		// The comma-joined span is shown as its start and end with a separator between them.
		assertEquals("08:00 至 10:00", ((TextView) form.findViewById(R.id.textviewtimequantum)).getText().toString());
		submitted(form, R.id.ljflSubmit);

		// The first stored report is the one just sent, since the server held none before it.
		JSONObject report = server.list("reports").getJSONObject(0);
		assertEquals("garbage", report.getString("kind"));
		assertEquals("王小明", report.getString("replayname"));
		// The span is split into separate start and end fields.
		assertEquals("08:00", report.getString("findstarttime"));
		assertEquals("10:00", report.getString("findendtime"));
		assertEquals("31.3", report.getString("latitude"));
		assertArrayEquals(photo, kept(report.getJSONArray("images").getJSONObject(0).getString("imagePath")));
		JSONArray videos = report.getJSONArray("videos");
		// The work video is sent as type 5 and the village video as type 7, in that order.
		assertEquals("5", videos.getJSONObject(0).getString("type"));
		assertEquals("7", videos.getJSONObject(1).getString("type"));
		assertArrayEquals(video, kept(videos.getJSONObject(0).getString("videoPath")));
		assertArrayEquals(village, kept(videos.getJSONObject(1).getString("videoPath")));
		// The success toast embeds the event code the server assigned.
		assertEquals("案卷上报成功，案卷编号为：" + report.getString("eventCode") + ".等待审核中", ShadowToast.getTextOfLatestToast());
		Intent cases = shadowOf(form).getNextStartedActivity();
		assertEquals("http://cityservice.example/suzhoupage/anjuanliebiao.html", cases.getStringExtra("url"));
		// The case list, fetched for the seeded user, must include the new code.
		assertTrue(caseList(cases).contains(report.getString("eventCode")));
	}

	@Test
	public void refusesABadEntryAndADuplicate() throws Exception {
		signedIn(true);
		LjflSubmittedActivity form = open();
		shoot(form, R.id.taking_image, "truck");
		shoot(form, R.id.taking_video, "loading");
		// the village video counts as the second picture
		assertEquals("图片数量低于最少图片限制，最少上传2张图片", refusal(form, R.id.ljflSubmit));
		shoot(form, R.id.village_video, "gate");
		// The checks run in order, so the empty description is refused next.
		assertEquals("内容描述不能为空", refusal(form, R.id.ljflSubmit));
		fill(form, "1391234567");
		// 1391234567 has only 10 digits, and a value with letters is refused too.
		assertEquals("请输入正确联系电话", refusal(form, R.id.ljflSubmit));
		type(form, R.id.inputreplayphone, "phone-no.12");
		assertEquals("请输入正确联系电话", refusal(form, R.id.ljflSubmit));
		type(form, R.id.inputreplayname, "Wang");
		// A Latin name is refused, while a name in Chinese characters with a middle dot passes.
		assertEquals("请输入正确姓名信息", refusal(form, R.id.ljflSubmit));
		type(form, R.id.inputreplayname, "阿依古丽·买买提");
		type(form, R.id.inputreplayphone, "13912345678");
		// A report carrying the form's own id is stored first, so the submit is taken as a
		// duplicate.
		alreadyHeld(form, "garbage");
		submitted(form, R.id.ljflSubmit);
		assertEquals("该案卷已上报，请勿重复上报", ShadowToast.getTextOfLatestToast());
		// Only the stored entry remains, because the duplicate added nothing.
		assertEquals(1, server.list("reports").size());
		// The form opens the case list even after a duplicate.
		assertTrue(shadowOf(form).getNextStartedActivity().getStringExtra("url").endsWith("/anjuanliebiao.html"));
	}

	@Test
	public void bearsNoFixABackedOutTimePageAndClosingWhileLocating() throws Exception {
		signedIn(true);
		LjflSubmittedActivity form = open();
		// The form's controller is kept here because the open inside chooseTime replaces opened
		// with the time page.
		ActivityController<?> screen = opened;
		idle();
		// the location service hands over no location: the user is asked for GPS
		((BDLocationListener) ReflectionHelpers.getField(form, "mListener")).onReceiveLocation(null);
		idle();
		assertEquals("为了提高地址定位准确性，请您打开GPS。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// the time page left without a choice keeps the span chosen before
		chooseTime(form, "08:00,10:00");
		form.findViewById(R.id.inputtime).performClick();
		// A cancelled result arrives with no data.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("08:00 至 10:00", ((TextView) form.findViewById(R.id.textviewtimequantum)).getText().toString());
		// closed while the position is asked for, the form stops asking
		form.findViewById(R.id.btnlocalhost).performClick();
		// Destroys the form through its own controller right after it has asked for its position.
		screen.pause().stop().destroy();
		// After destroy, no message 200 is left queued on the form's handler.
		assertFalse(form.handlerUI.hasMessages(200));
	}
}

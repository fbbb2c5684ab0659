/*
 * Tests of the sanitation hub: each tile starts its screen or a web page with a fixed URL and
 * title, and the menu leads to the excellent work orders. tap clicks a tile and takes the intent
 * it started, so each check sees only its own tile's intent. The questionnaire first sends a
 * visitor to log in, and opens once a user name is stored.
 */
package com.galsavio.szwcg.huanwei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.huanwei.FineWorkOrder.FineWorkOrderActivity;
import com.galsavio.szwcg.huanwei.greenhome.GreenHomeActivity;
import com.galsavio.szwcg.huanwei.newsinfo.EverydayDynamicActivity;
import com.galsavio.szwcg.huanwei.newsinfo.NewInfoActivity;
import com.galsavio.szwcg.login.LoginActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class HuanWeiMainActivityTest extends AppTestCase {

	/**
	 * Set by each test before tap is used.
	 */
	private HuanWeiMainActivity hub;

	/**
	 * getNextStartedActivity removes the intent it returns, so a following tap reads only its own
	 * intent.
	 */
	private Intent tap(int tile) {
		hub.findViewById(tile).performClick();
		return shadowOf(hub).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Fetches the URL with a GET and returns the whole body as UTF-8.
	 */
	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void tilesOpenTheirScreensAndPages() {
		hub = Robolectric.setupActivity(HuanWeiMainActivity.class);
		assertEquals(NewInfoActivity.class.getName(), screen(tap(R.id.newsInfo_lin)));
		assertEquals(EverydayDynamicActivity.class.getName(), screen(tap(R.id.workDynamic_lin)));
		assertEquals(GreenHomeActivity.class.getName(), screen(tap(R.id.greenHome_lin)));
		Intent data = tap(R.id.huanweiData_lin);
		assertEquals(CommonWebViewNoJSBack.class.getName(), screen(data));
		assertEquals("http://szwcg.suzhou.gov.cn/szhuaweiapp/huanweidashuju.html", data.getStringExtra("url"));
		assertEquals("环卫大数据", data.getStringExtra("title"));
		Intent garbage = tap(R.id.lajiqunaer_lin);
		assertEquals("垃圾去哪儿", garbage.getStringExtra("title"));
		assertEquals("http://szwcg.suzhou.gov.cn/SzHuanWeiService/huanweiStretch/findByStretchId.action",
				garbage.getStringExtra("url"));

		// The menu's one item: the excellent work orders
		RoboMenu menu = new RoboMenu(hub);
		hub.onCreateOptionsMenu(menu);
		assertEquals("优秀工单", menu.findItem(R.id.action_settings).getTitle().toString());
		shadowOf(hub).clickMenuItem(R.id.action_settings);
		assertEquals(FineWorkOrderActivity.class.getName(), screen(shadowOf(hub).getNextStartedActivity()));
	}

	@Test
	public void theQuestionnaireAsksForLogInFirst() throws Exception {
		hub = Robolectric.setupActivity(HuanWeiMainActivity.class);
		Intent login = tap(R.id.wenjuanDiaocha_lin);
		assertEquals(LoginActivity.class.getName(), screen(login));
		// The login intent carries no extras.
		assertEquals(null, login.getExtras());

		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", "13800000001").commit();
		// Back on the same screen after logging in
		assertEquals(CommonWebView.class.getName(), screen(tap(R.id.wenjuanDiaocha_lin)));
		hub = Robolectric.setupActivity(HuanWeiMainActivity.class);
		Intent questionnaire = tap(R.id.wenjuanDiaocha_lin);
		assertEquals(CommonWebView.class.getName(), screen(questionnaire));
		assertEquals("问卷调查", questionnaire.getStringExtra("title"));
		// The questionnaire URL must serve the survey page, checked by its heading and one
		// question.
		String page = fetch(questionnaire.getStringExtra("url"));
		assertTrue(page, page.contains("<h1>环卫服务满意度问卷</h1>") && page.contains("2. 您家附近的垃圾分类投放点是否方便？"));
	}
}

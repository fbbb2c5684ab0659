/*
 * Opens the app's web pages in Robolectric and checks what each one sends and starts. The checks
 * cover the URL and form body a page loads for the signed-in user, the screens its JavaScript
 * bridges open, and the geolocation prompt. @Config installs ShadowPostingWebView for every
 * WebView in this class; it records postUrl, so POSTed pages can be checked like the loaded URLs
 * that Robolectric already keeps. callBridge calls a bridge method by name through reflection.
 */
package com.galsavio.szwcg.WebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AdVPAdapter;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.bike.BikeModelActivity;
import com.galsavio.szwcg.bike.BikeWebView;
import com.galsavio.szwcg.imagelist.BillImageListActivity;
import com.galsavio.szwcg.manageOurCity.SendPennantActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = WebViewPagesTest.ShadowPostingWebView.class)
public class WebViewPagesTest extends AppTestCase {

	/** Robolectric's WebView keeps no record of postUrl: this one does. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * Null until the page posts; each postUrl call overwrites both fields, so only the last
		 * post is kept.
		 */
		public String postedUrl;
		public String postedBody;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// Decoded with the platform default charset; the assertions below compare it as plain
			// text.
			postedBody = new String(postData);
		}
	}

	private static WebView webViewOf(Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	@Test
	public void pagesLoadTheirUrlWithTheUsersParameters() {
		Context app = RuntimeEnvironment.getApplication();
		// Every page below reads the user from these preferences, and userName leads each body and
		// query that is checked.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", "13800000001").commit();

		// A news banner tapped (AdVPAdapter, news mode) opens CommonWebView, which POSTs the user's parameters.
		ImageView image = new ImageView(app);
		image.setId(R.id.guide_item);
		// The tapped banner's content description is the news id: 7 here becomes id=7 on the
		// posted URL.
		image.setContentDescription("7");
		FrameLayout page = new FrameLayout(app);
		page.addView(image);
		ArrayList<android.view.View> pages = new ArrayList<android.view.View>();
		pages.add(page);
		Activity host = Robolectric.setupActivity(Activity.class);
		new AdVPAdapter(pages, host, false, 1).instantiateItem(new ViewPager(app), 0);
		page.performClick();
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(CommonWebView.class.getName(), opened.getComponent().getClassName());
		CommonWebView news = Robolectric.buildActivity(CommonWebView.class, opened).setup().get();
		ShadowPostingWebView posted = Shadow.extract(webViewOf(news, R.id.common_webview));
		assertEquals("http://portal.example/szcgServices/service/advertising/slidexiangqing.do?id=7", posted.postedUrl);
		// Only the two ends of the body are pinned; the parameters between them, such as the rest
		// of the client descriptor, are not checked.
		assertTrue(posted.postedBody, posted.postedBody.startsWith("userName=13800000001&type=2&client={area:\"3\""));
		assertTrue(posted.postedBody, posted.postedBody.endsWith("&deviceId=0&appOrWeixin=0&"));

		// The bill page as InterestBillsActivity opens it: GET, with data_user's keys after the user's parameters.
		Intent bill = new Intent(app, ScreenshotsWebView.class).putExtra("url", "http://cityservice.example/bill/page.html")
				.putExtra("title", "我的账单").putExtra("method", "GET").putExtra("data_user", "{\"index\":\"2\"}")
				.putExtra("userName", "13800000001").putExtra("isbanner", "3");
		ScreenshotsWebView billPage = Robolectric.buildActivity(ScreenshotsWebView.class, bill).setup().get();
		String loaded = shadowOf(webViewOf(billPage, R.id.save_screenshots_webview_id)).getLastLoadedUrl();
		// For this GET the parameters ride on the URL: userName first, then type=2, and
		// data_user's JSON keys last, so {"index":"2"} ends the query as &index=2&.
		assertTrue(loaded, loaded.startsWith("http://cityservice.example/bill/page.html?userName=13800000001&type=2&"));
		assertTrue(loaded, loaded.endsWith("&appOrWeixin=0&index=2&"));
	}

	private static void callBridge(Activity activity, int webViewId, String method, Object... args) throws Exception {
		Object bridge = shadowOf(webViewOf(activity, webViewId)).getJavascriptInterface("goBack");
		// Parameter types come from the arguments' runtime classes. Each argument must therefore
		// be non-null, and the bridge method must declare exactly those classes, such as String. A
		// call with no arguments finds a method without parameters.
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		bridge.getClass().getMethod(method, types).invoke(bridge, args);
	}

	@Test
	public void bridgesOpenTheirScreens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// My cases, as SendPennantActivity opens it: a case's pennant button opens SendPennantActivity with its info.
		Intent cases = new Intent(app, EventlistWebViewList.class).putExtra("url", "http://city.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0")
				.putExtra("title", "我的案卷").putExtra("goBackType", "3").putExtra("status", "3");
		EventlistWebViewList list = Robolectric.buildActivity(EventlistWebViewList.class, cases).setup().get();
		// The list page also posts its extras, and goBackType and status end up as the last body
		// parameters.
		assertTrue(((ShadowPostingWebView) Shadow.extract(webViewOf(list, R.id.common_webview))).postedBody.endsWith("&goBackType=3&status=3&"));
		callBridge(list, R.id.common_webview, "startSendPennantActivity", "{\"isbanner\":\"0\",\"eventId\":\"E17\"}");
		Intent pennant = shadowOf(list).getNextStartedActivity();
		assertEquals(SendPennantActivity.class.getName(), pennant.getComponent().getClassName());
		// The case info travels as the UTF-8 bytes of the JSON the bridge received, so decoding it
		// gives eventId E17 back.
		JSONObject info = JSON.parseObject(new String(pennant.getExtras().getByteArray("info"), "UTF-8"));
		assertEquals("E17", info.getString("eventId"));

		// The bike page hands over the bike token and opens the rental mode screen.
		Intent bike = new Intent(app, BikeWebView.class).putExtra("url", "http://cityservice.example/szcgServices/service/bike/iosbikepage.do")
				.putExtra("title", "公共自行车").putExtra("type", "main");
		BikeWebView bikePage = Robolectric.buildActivity(BikeWebView.class, bike).setup().get();
		callBridge(bikePage, R.id.ccwebview, "BikeEntry", "T-42");
		assertEquals(BikeModelActivity.class.getName(), shadowOf(bikePage).getNextStartedActivity().getComponent().getClassName());
		// BikeEntry's argument is stored as biketoken in userInfo, the same key
		// BikeModelActivityTest signs in with, and the bike page closes behind the mode screen.
		assertEquals("T-42", app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("biketoken", ""));
		assertTrue(bikePage.isFinishing());

		// The bill page lists the saved bill pictures.
		Intent bill = new Intent(app, ScreenshotsWebView.class).putExtra("url", "http://cityservice.example/bill/page.html")
				.putExtra("title", "我的账单").putExtra("method", "GET");
		ScreenshotsWebView billPage = Robolectric.buildActivity(ScreenshotsWebView.class, bill).setup().get();
		// No arguments are given, so callBridge looks up a startBillImageListActivity that takes
		// no parameters.
		callBridge(billPage, R.id.save_screenshots_webview_id, "startBillImageListActivity");
		assertEquals(BillImageListActivity.class.getName(), shadowOf(billPage).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPageGetsTheLocationOnlyOnceTheUserAllowsIt() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewNoJSBack.class)
				.putExtra("url", "http://portal.example/pages/la_ji_fen_lei.html").putExtra("title", "垃圾分类").putExtra("method", "GET");
		CommonWebViewNoJSBack page = Robolectric.buildActivity(CommonWebViewNoJSBack.class, open).setup().get();
		final ArrayList<String> answers = new ArrayList<String>();
		// The prompt goes through the page's own WebChromeClient, the way the WebView would call
		// it.
		shadowOf(webViewOf(page, R.id.common_webview)).getWebChromeClient().onGeolocationPermissionsShowPrompt(
				"http://portal.example/", new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						answers.add(origin + " " + allow + " " + retain);
					}
				});
		// Nothing is granted until the user answers the dialog that the prompt shows.
		assertTrue(answers.isEmpty());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The grant may reach the callback through the main looper, so the looper runs until an
		// answer arrives.
		waitFor(() -> !answers.isEmpty());
		// Exactly one answer: the origin echoed, allow true and retain false, so the permission is
		// not remembered for later prompts.
		assertEquals("[http://portal.example/ true false]", answers.toString());
	}
}

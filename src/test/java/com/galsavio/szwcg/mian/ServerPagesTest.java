/*
 * Checks that each main-screen tile and profile row that opens a server page loads the right path
 * by the right method with the user's parameters, and that the server answers that request. TILES
 * and ROWS hold the label or view id, the method and the path as space-separated text, split per
 * entry. assertLoads builds the activity the intent names and reads the shadowed web view: the
 * last loaded URL for GET, or the posted URL and body for POST. It then repeats the request over
 * HTTP and checks that the server recorded this user.
 */
package com.galsavio.szwcg.mian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.WebViewPagesTest.ShadowPostingWebView;

import java.net.HttpURLConnection;
import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * The shadow from WebViewPagesTest replaces the one for every WebView in this class, which makes
 * postedUrl and postedBody readable.
 */
@Config(shadows = ShadowPostingWebView.class)
public class ServerPagesTest extends AppTestCase {

	/** Each main-screen tile that opens a server page: its label, the method and the page's path. */
	private static final String[] TILES = { "办事大厅 POST /szcgServices/service/case/banshidating.do",
			"找公厕 POST /szcgServices/service/toilets/iostoiletsing.do", "帮停车 POST /szcgServices/service/park/iosparking.do",
			"公共自行车 POST /szcgServices/service/bike/iosbikepage.do",
			"人行道违停 POST /szcgServices/service/Illegallyparked/Illegallyparked.do",
			"便民通知 POST /szcgServices/service/announcement/announcementlist.do",
			"智慧渣土 GET /suzhoupage/zhi_hui_zha_tu.html", "垃圾分类 GET /suzhoupage/la_ji_fen_lei.html",
			"每日一题 POST /szcgServices/service/quiz/take.do", "近期排行榜 GET /suzhoupage/jinqi_paihang_bumen.html",
			"优秀案卷 POST /suzhoupage/you_xiu_gong_dan.html", "数据发布 POST /suzhoupage/shishishuju_fabu.html",
			"我的消息 POST /szcgServices/service/Myannouncement/Myannouncementlist.do",
			"市民热线 POST /szcgServices/service/weixinphone/toweixinphone.do" };
	/** Each profile row that opens a server page: its id, the method and the page's path. */
	private static final String[] ROWS = { "rel_feedback POST /szcgServices/service/user/userfeedback.do",
			"rel_password POST /szcgServices/service/user/password.do",
			"rel_my_message POST /szcgServices/service/Myannouncement/Myannouncementlist.do",
			"rel_my_jifen POST /szcgServices/service/Integral/Integrallist.do",
			"rel_name_auth POST /szcgServices/service/postulant/postulantselect.do",
			"rel_version POST /szcgServices/service/sysversion/sysversion.do",
			"rel_my_activity POST /szcgServices/service/activityEntered/activityEntered.do",
			"rel_help POST /szcgServices/service/help/help.do",
			"rel_changePhone POST /szcgServices/service/user/findChangePhone.do",
			"rel_property POST /szcgServices/service/myproperty/mypropertylist.do" };

	/** Opens the page the intent starts and checks it loads path by method with the user's parameters, as the stand-in serves it. */
	@SuppressWarnings("unchecked")
	private void assertLoads(Intent opened, String method, String path) throws Exception {
		// The intent's component class is loaded by name and built with the same intent, so the
		// page sees its extras.
		Class<Activity> screen = (Class<Activity>) Class.forName(opened.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(screen, opened).setup().get();
		WebView web = (WebView) page.findViewById(R.id.common_webview);
		// Pages use either the common_webview or the ccwebview id, and whichever is present is
		// read.
		ShadowPostingWebView loaded = Shadow.extract(web != null ? web : page.findViewById(R.id.ccwebview));
		String url = "GET".equals(method) ? loaded.getLastLoadedUrl() : loaded.postedUrl;
		// Only one way of loading may be used. For GET nothing may be posted, and for POST nothing
		// may be loaded by URL. The path serves as the failure message.
		assertNull(path, "GET".equals(method) ? loaded.postedUrl : loaded.getLastLoadedUrl());
		// For GET the parameters are the query after the first '?', and for POST they are the
		// posted body. Both are then checked the same way.
		String body = "GET".equals(method) ? url.substring(url.indexOf('?') + 1) : loaded.postedBody;
		URI at = new URI(url.split("\\?")[0]);
		assertEquals(path, at.getPath());
		// Every page must get userName, type=2 and a client value opening with {area:, and must
		// end with deviceId=0, appOrWeixin=0 and a trailing "&".
		assertTrue(body, body.startsWith("userName=13800000001&type=2&client={area:") && body.endsWith("&deviceId=0&appOrWeixin=0&"));
		// The request the web view makes (a browser encodes what a URL may not hold): the stand-in has the page.
		HttpURLConnection request = (HttpURLConnection) new URI(at.getScheme(), at.getAuthority(), at.getPath(),
				"GET".equals(method) ? body : null, null).toURL().openConnection();
		if ("POST".equals(method)) {
			request.setDoOutput(true);
			request.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// A 200 means the server has a page at that path for that method.
		assertEquals(path, 200, request.getResponseCode());
		// The last recorded request must carry the user name, which shows the parameters reached
		// the server intact.
		assertEquals("13800000001", server.requests.get(server.requests.size() - 1).param("userName"));
	}

	@Test
	public void eachTileAndProfileRowLoadsItsPageAsTheCodeGives() throws Exception {
		CenteractivityNew main = CenteractivityNewTest.open("13800000001");
		for (String tile : TILES) {
			String[] row = tile.split(" ");
			// A tile may sit in either grid, so the top grid is tried first and the second is the
			// fallback.
			boolean top = CenteractivityNewTest.tile(main, R.id.dragGridView, row[0]) != null;
			assertLoads(CenteractivityNewTest.tap(main, top ? R.id.dragGridView : R.id.dragGridView2, row[0]), row[1], row[2]);
		}
		final CenterMyInfoActivity profile = Robolectric.setupActivity(CenterMyInfoActivity.class);
		// The profile fills in its name asynchronously, so rows are clicked only after it shows.
		waitFor(() -> "张三".equals(((TextView) profile.findViewById(R.id.username)).getText().toString()));
		for (String line : ROWS) {
			String[] row = line.split(" ");
			// Row ids are looked up by field name in R.id through reflection, which lets ROWS list
			// them as text.
			profile.findViewById(R.id.class.getField(row[0]).getInt(null)).performClick();
			assertLoads(shadowOf(profile).getNextStartedActivity(), row[1], row[2]);
		}
	}
}

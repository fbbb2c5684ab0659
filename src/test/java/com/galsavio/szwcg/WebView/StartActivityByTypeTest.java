/*
 * Calls the page's startActivityByType bridge once for each TYPES row, as a signed-in user or a
 * visitor. For each call it checks which screen starts, the redirectWebview extra, and whether the
 * page closes.
 */
package com.galsavio.szwcg.WebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartActivityByTypeTest extends AppTestCase {

	/** The user ("-" for a visitor), the type the page asks for, the screen it opens, the log-in's redirectWebview. */
	private static final String[] TYPES = { "13800000001 yaopin garbageclassification.DrugRecyclingActivity -",
			"13800000001 xiaoqu garbageclassification.ThePilotAreaActivity -",
			"13800000001 hunheshouyun project.LjflSubmittedActivity -", "- hunheshouyun login.LoginActivity ljfl",
			"13800000001 ljsblogin login.LoginActivity ljfl", "13800000001 ztsb project.ZtsbSubmittedActivity -",
			"- ztsb login.LoginActivity zhzt", "13800000001 ztsblogin login.LoginActivity zhzt",
			"- wodejinqi login.LoginActivity jinqi", "- denlu login.LoginActivity ztinquiry" };

	@Test
	public void theBridgeOpensTheScreenOfEachType() throws Exception {
		for (String line : TYPES) {
			// The fields are: row[0] the user, row[1] the type, row[2] the class under
			// com.galsavio.szwcg, row[3] the redirect. For "- ztsb login.LoginActivity zhzt", a
			// visitor asking for ztsb must land on LoginActivity with redirectWebview zhzt.
			String[] row = line.split(" ");
			RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
					.putString("userName", "-".equals(row[0]) ? "" : row[0]).commit();
			Intent open = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewNoJSBack.class)
					.putExtra("url", "http://cityservice.example/suzhoupage/la_ji_fen_lei.html").putExtra("title", "垃圾分类")
					.putExtra("method", "GET");
			// A fresh page for each row, so getNextStartedActivity sees only what this row's call
			// started.
			CommonWebViewNoJSBack page = Robolectric.buildActivity(CommonWebViewNoJSBack.class, open).setup().get();
			Object bridge = shadowOf((WebView) page.findViewById(R.id.common_webview)).getJavascriptInterface("goBack");
			// The bridge is the object registered under the name goBack, and its method is found
			// by reflection.
			bridge.getClass().getMethod("startActivityByType", String.class).invoke(bridge, row[1]);
			Intent started = shadowOf(page).getNextStartedActivity();
			// The row itself is the failure message, so a failure names the type that went wrong.
			assertEquals(line, "com.galsavio.szwcg." + row[2], started.getComponent().getClassName());
			boolean toLogIn = !"-".equals(row[3]);
			assertEquals(line, toLogIn ? row[3] : null, started.getStringExtra("redirectWebview"));
			// The page gives way to the log-in, and stays under any other screen.
			assertEquals(line, toLogIn, page.isFinishing());
		}
	}
}

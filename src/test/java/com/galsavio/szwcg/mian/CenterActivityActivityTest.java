/*
 * Covers the activity-entry screen: the page posted for a user, the page's JavaScript goBack
 * bridge, the header back button and how the web view client treats links. The test posts to the
 * server as the screen would and checks that the page text calls the bridge method. It then
 * invokes that method by reflection. A signed-in user is sent to the main screen, and a visitor is
 * sent to log-in with the stored name and password blanked. The page's own service URL loads in
 * place, and a link to another site becomes an ACTION_VIEW intent.
 */
package com.galsavio.szwcg.mian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.login.LoginActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CenterActivityActivityTest extends AppTestCase {

	/** The activity page as the screen posts for it. */
	private static String page(String userName) throws Exception {
		// A plain HTTP connection to the test server is used instead of the web view, so the page
		// body can be read and searched.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://portal.example/szcgServices/service/activityEntered/shiminActivity.do").openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		// The body has a leading and a trailing "&" and type=2, the form the screen posts. An
		// empty userName gives the visitor's page.
		out.write(("&userName=" + userName + "&type=2&").getBytes(StandardCharsets.UTF_8));
		out.close();
		InputStream in = connection.getInputStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		return page;
	}

	/** Calls the screen's goBack bridge as the page's button does. */
	private static void bridge(CenterActivityActivity screen, String method) throws Exception {
		// The object the screen registered on the web view under "goBack" is taken from the
		// shadow. The page calls its methods as goBack.X().
		Object goBack = shadowOf((WebView) screen.findViewById(R.id.common_webview)).getJavascriptInterface("goBack");
		Method call = goBack.getClass().getMethod(method);
		// getMethod finds only public methods. setAccessible lets invoke work even when the
		// bridge's own class is not public.
		call.setAccessible(true);
		call.invoke(goBack);
	}

	@Test
	public void theActivityPageGoesBackToTheMainScreenOrToLogIn() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// commit writes the stored user at once, so the screen sees a signed-in session when it is
		// created on the next line.
		prefs.edit().putString("userName", "13800000001").putString("password", "123456").commit();
		CenterActivityActivity screen = Robolectric.setupActivity(CenterActivityActivity.class);
		String page = page("13800000001");
		assertTrue(page.contains("城管开放日 2017-07-08 09:00 苏州市城管局 已报名"));
		// The page must hold both the bridge call and a goback function, which ties the page's
		// button to the method invoked below.
		assertTrue(page.contains("goBack.BackToCenterActivity()") && page.contains("function goback()"));
		bridge(screen, "BackToCenterActivity");
		assertEquals(CenteractivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.head_back).performClick();
		// The header back button must lead to the same main screen as the bridge.
		assertEquals(CenteractivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A visitor's page asks to log in; the bridge forgets the user and opens the log-in screen.
		assertTrue(page("").contains("goBack.BackToLoginActivity()"));
		bridge(screen, "BackToLoginActivity");
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Log-out leaves the keys present with "" values. The default null would show up if they
		// had been removed instead.
		assertEquals("", prefs.getString("userName", null));
		assertEquals("", prefs.getString("password", null));
	}

	@Test
	public void aLinkToAnotherSiteOpensInTheBrowser() {
		CenterActivityActivity screen = Robolectric.setupActivity(CenterActivityActivity.class);
		WebView page = (WebView) screen.findViewById(R.id.common_webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		String own = "http://portal.example/szcgServices/service/activityEntered/activityEntered.do";
		client.shouldOverrideUrlLoading(page, own);
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		client.shouldOverrideUrlLoading(page, "http://www.example.org/news.html");
		// The last loaded URL is unchanged, which proves the foreign link did not load inside the
		// web view.
		assertEquals(own, shadowOf(page).getLastLoadedUrl());
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org/news.html", browser.getDataString());
	}
}

/*
 * Tests the login screen: password login, going on to a named screen or web page after login,
 * refusals of a wrong password and badly formed input, and sign-in with a Weibo account already
 * bound to a user. The static helpers userInfo and logIn are also used by other test classes in
 * this package. logIn fills the fields, clicks and waits for either a started activity or a toast,
 * so a refused login returns null.
 */
package com.galsavio.szwcg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.szwcg.project.ProjectSubmittedListActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	/**
	 * Package-private so the confirm phone and lost password tests can read the stored user name.
	 */
	static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Logs in on the screen the intent opens and gives what it started next, or null. */
	static Intent logIn(Intent intent, String userName, String password) throws Exception {
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.login_username)).setText(userName);
		((EditText) screen.findViewById(R.id.password)).setText(password);
		// Resetting sets the toast count to zero, so the wait ends on the first toast of this
		// login and not on one left from earlier.
		ShadowToast.reset();
		screen.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		// getNextStartedActivity gives null when only a toast came, which is how the refusal tests
		// see no screen opened.
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void logsInAndStoresTheUser() throws Exception {
		Intent next = logIn(new Intent(), "13800000001", "123456");
		assertEquals(CenteractivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000001", userInfo().getString("userName", null));
		// Only the user name and phone are stored after login; the password is not.
		assertNull(userInfo().getString("password", null));
		assertEquals("13800000001", userInfo().getString("phone", null));
	}

	@Test
	public void returnsToTheScreenOrPageTheExtrasName() throws Exception {
		// A redirectActivity extra names the class to start once login succeeds, in place of the
		// main screen.
		Intent toScreen = new Intent().putExtra("redirectActivity", ProjectSubmittedListActivity.class.getName());
		assertEquals(ProjectSubmittedListActivity.class.getName(),
				logIn(toScreen, "13800000002", "654321").getComponent().getClassName());

		// A redirectWebview extra of "jinqi" is turned into a web page start with a URL, a title
		// and the GET method.
		Intent page = logIn(new Intent().putExtra("redirectWebview", "jinqi"), "13800000001", "123456");
		assertEquals(CommonWebViewNoJSBack.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/pages/jinqi_paihang_bumen.html", page.getStringExtra("url"));
		assertEquals("近期排行榜", page.getStringExtra("title"));
		assertEquals("GET", page.getStringExtra("method"));
	}

	@Test
	public void refusesAWrongPasswordAndBadInput() throws Exception {
		// A wrong password is refused by the server, and no user name is stored.
		assertNull(logIn(new Intent(), "13800000001", "12345x"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", userInfo().getString("userName", ""));

		// "123" breaks the 4-to-16 length rule and is refused on the device, so the only request
		// is the earlier login.do call.
		assertNull(logIn(new Intent(), "13800000001", "123"));
		assertEquals("密码请输入4到16为字母和数字组合", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.requests.size());
		assertTrue(server.requests.get(0).path.endsWith("user/login.do"));
	}

	/**
	 * Clears the uid property the Weibo test sets, after every test in the class.
	 */
	@After
	public void signOut() {
		System.clearProperty("standin.signin.uid");
	}

	@Test
	public void logsInWithABoundWeiboAccount() throws Exception {
		JSONObject account = new JSONObject();
		account.put("platform", "4");
		account.put("auzcode", "wb-2002");
		// Binds uid wb-2002 on platform "4" to the second seeded user, so the sign-in below finds
		// a bound account.
		server.find("users", "userName", "13800000002").getJSONArray("thirdAccounts").add(account);
		System.setProperty("standin.signin.uid", "wb-2002");
		final LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("redirectWebview", "ztinquiry")).setup().get();
		// The bound uid logs in without any phone step, and the redirectWebview extra decides
		// which page opens.
		screen.findViewById(R.id.weiboImg).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(CommonWebViewNoJSBack.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/pages//zhatu_rukou.html", page.getStringExtra("url"));
		assertEquals("13800000002", userInfo().getString("userName", null));
		// The first request made by the sign-in carries the uid as auzcode.
		assertEquals("wb-2002", server.requests.get(0).param("auzcode"));
	}
}

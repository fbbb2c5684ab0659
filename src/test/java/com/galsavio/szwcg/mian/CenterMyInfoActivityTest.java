/*
 * Checks the profile screen after the server's user data fills in the name. Before each test, the
 * keys that log-in would store are seeded. open builds the screen and waits for the name before
 * anything is read. click presses a view and returns the intent it started, or null when nothing
 * was started. One test walks three parallel arrays of row id, expected screen and page path. The
 * others cover sharing, clearing the image cache, logging out and the blacklist flag.
 */
package com.galsavio.szwcg.mian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.szwcg.WebView.MyIntegralWebView;
import com.galsavio.szwcg.interestbills.InterestBillsActivity;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.setting.ChangeImageActivity;
import com.galsavio.szwcg.setting.NicknameActivity;
import com.galsavio.szwcg.setting.VersionWebView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CenterMyInfoActivityTest extends AppTestCase {

	/**
	 * Set by open. text and click both read it, so each test must call open first.
	 */
	private CenterMyInfoActivity screen;

	/** What log-in stores. */
	@Before
	public void logIn() {
		// Mode 0 is MODE_PRIVATE. The screen reads this same "userInfo" file, and the logout check
		// reads it back.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("userName", "13800000001")
				.putString("password", "123456").putString("phone", "13800000001").putString("biketoken", "tk").commit();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private Intent click(int id) {
		screen.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each click sees only what that
		// click started, and null means nothing started.
		return shadowOf(screen).getNextStartedActivity();
	}

	private void open() throws Exception {
		screen = Robolectric.setupActivity(CenterMyInfoActivity.class);
		// The screen loads its data asynchronously, so the test waits until the user's name shows
		// before reading any field.
		waitFor(() -> "张三".equals(text(R.id.username)));
	}

	@Test
	public void showsTheUserAndOpensEachRow() throws Exception {
		// One report for this user is added on the server, which the test expects as a case count
		// of 1.
		JSONObject report = new JSONObject();
		report.put("userName", "13800000001");
		server.list("reports").add(report);
		open();
		assertEquals("1", text(R.id.anjuan_num));
		assertEquals("1", text(R.id.message_num));
		assertEquals("12.0", text(R.id.jifen_num));
		assertEquals("2", text(R.id.my_active));
		assertEquals("已注册", text(R.id.certification));

		int[] rows = { R.id.rel_change_icon, R.id.rel_feedback, R.id.rel_password, R.id.rel_my_anjuan, R.id.rel_my_message,
				R.id.rel_my_jifen, R.id.rel_name_auth, R.id.rel_version, R.id.rel_my_activity, R.id.rel_nickname_auth,
				R.id.rel_help, R.id.rel_changePhone, R.id.rel_property, R.id.rel_my_bill };
		Class<?>[] screens = { ChangeImageActivity.class, CommonWebView.class, CommonWebView.class, EventlistWebViewList.class,
				CommonWebViewNoJSBack.class, MyIntegralWebView.class, CommonWebView.class, VersionWebView.class,
				CommonWebView.class, NicknameActivity.class, CommonWebViewNoJSBack.class, CommonWebView.class,
				CommonWebViewNoJSBack.class, InterestBillsActivity.class };
		// The three arrays are read by the same index. null marks rows that open a native screen
		// and carry no url extra to check.
		String[] pages = { null, "user/userfeedback.do", "user/password.do", "dossier/eventlisttwo1.do?iswx=0",
				"Myannouncement/Myannouncementlist.do", "Integral/Integrallist.do", "postulant/postulantselect.do",
				"sysversion/sysversion.do", "activityEntered/activityEntered.do", null, "help/help.do",
				"user/findChangePhone.do", "myproperty/mypropertylist.do", null };
		for (int i = 0; i < rows.length; i++) {
			Intent next = click(rows[i]);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			if (pages[i] != null) {
				// Every page path sits under the same service base on the cityapp host.
				assertEquals("http://cityapp.example/szcgServices/service/" + pages[i], next.getStringExtra("url"));
			}
		}
	}

	@Test
	public void sharesClearsTheCacheAndLogsOut() throws Exception {
		open();
		screen.findViewById(R.id.rel_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.rel_weixin).performClick();
		// The first share option reports success only later, hence the wait. The second answers at
		// once with a toast.
		waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		popup.getContentView().findViewById(R.id.rel_txWeibo).performClick();
		assertEquals("暂时不提供分享", ShadowToast.getTextOfLatestToast());

		// A one-byte file is placed in the image folder under the cache dir, and the clean row
		// must delete it.
		File cached = new File(screen.getCacheDir(), "uil/avatar.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1 });
		click(R.id.rel_clean);
		assertFalse(cached.exists());

		assertEquals(LoginActivity.class.getName(), click(R.id.rel_exit).getComponent().getClassName());
		// All four keys stored by logIn must be blanked to "" by logout.
		for (String key : new String[] { "userName", "password", "phone", "biketoken" }) {
			assertEquals("", screen.getSharedPreferences("userInfo", 0).getString(key, null));
		}
	}

	@Test
	public void myCasesFollowTheBlacklistFlag() throws Exception {
		open();
		// The flag is written after the screen is open and is read at the time of each tap. Value
		// 1 lets the case list open, and 2 starts nothing and shows a toast.
		screen.getSharedPreferences("userInfo", 0).edit().putInt("isblacktype", 1).commit();
		assertEquals(EventlistWebViewList.class.getName(), click(R.id.rel_my_anjuan).getComponent().getClassName());
		screen.getSharedPreferences("userInfo", 0).edit().putInt("isblacktype", 2).commit();
		assertNull(click(R.id.rel_my_anjuan));
		assertEquals("您已被限制使用该功能！", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives BikeModelActivity through taps and typed text against the BackendServer. It checks the
 * screen, the server's users and verificationCodes, and the userInfo preferences. The tests cover
 * binding an ID card with an SMS code and unbinding it, the form's refusals in the order it checks
 * them, and which rental mode is kept between visits. The helpers read the server's recorded
 * requests under its lock, and answered lets a reply land before the test reads what that reply
 * changed.
 */
package com.galsavio.szwcg.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.obsessive.zbar.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

public class BikeModelActivityTest extends AppTestCase {

	private static SharedPreferences userInfo() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** The user as the home screen leaves them after log-in (user/userbyname.do). */
	private static void signIn(String userName, String biketoken, String realityname) {
		// Each call overwrites all three keys, so a later signIn with an empty biketoken turns the
		// account mode into the case with no bike account.
		userInfo().edit().putString("userName", userName).putString("biketoken", biketoken)
				.putString("realityname", realityname).commit();
	}

	private BikeModelActivity open() {
		// setupActivity creates, starts and resumes a new screen on every call, so reopening reads
		// the stored mode afresh.
		return Robolectric.setupActivity(BikeModelActivity.class);
	}

	private static void type(BikeModelActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private boolean called(String endpoint) {
		synchronized (server) {
			// Reads under the server's lock, the same lock forget takes, so a clear never runs
			// while the list is being walked.
			for (BackendServer.Request request : server.requests) {
				if (request.path.endsWith(endpoint)) {
					return true;
				}
			}
			return false;
		}
	}

	private void forget() {
		synchronized (server) {
			// After the clear, called() only answers for requests sent from this point on.
			server.requests.clear();
		}
	}

	/** Waits until the stand-in has had the call and the screen has had time to handle its answer. */
	private void answered(String endpoint) throws Exception {
		waitFor(() -> called(endpoint));
		// Ten more rounds of a 20 ms sleep each: waitFor with a true condition runs the main
		// looper once and returns, so the screen's answer handler gets its turns.
		for (int turn = 0; turn < 10; turn++) {
			Thread.sleep(20);
			waitFor(() -> true);
		}
	}

	private Intent scannerOpened(BikeModelActivity screen) throws Exception {
		// Peeking leaves the intent queued, so getNextStartedActivity can still take it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent scan = shadowOf(screen).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("bike", scan.getStringExtra("type"));
		return scan;
	}

	/** The binding form as a user reaches it: ID-card mode, then 扫码开锁 with no card bound yet. */
	private BikeModelActivity bindingForm() {
		BikeModelActivity screen = open();
		screen.findViewById(R.id.bikeModel2).performClick();
		screen.findViewById(R.id.bikeSubmit).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_bindingID).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.lin_bikemodel).getVisibility());
		return screen;
	}

	private String smsCode(BikeModelActivity screen, String phone) throws Exception {
		type(screen, R.id.bikePhone_edit, phone);
		screen.findViewById(R.id.bike_getConfirmCode).performClick();
		waitFor(() -> "验证码已发送，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		// The code is read from what the server kept, matched by phone and a flag of "3", because
		// the SMS itself never reaches the test.
		for (Object item : server.list("verificationCodes")) {
			JSONObject kept = (JSONObject) item;
			if (kept.getString("phone").equals(phone) && kept.getString("flag").equals("3")) {
				return kept.getString("code");
			}
		}
		throw new AssertionError("no code kept for " + phone);
	}

	@Test
	public void bindAnIdCardThenUnbindIt() throws Exception {
		signIn("13800000001", "tk13800000001", "");
		BikeModelActivity screen = bindingForm();
		type(screen, R.id.realName_edit, "张三");
		type(screen, R.id.identity_edit, "32050819900101123X");
		type(screen, R.id.bike_ConfirmCode, smsCode(screen, "13800000001"));
		screen.findViewById(R.id.bikeSubmit).performClick();

		Intent scan = scannerOpened(screen);
		// The ID-card mode sends bikeType "1" to the scanner. switchcar.do then stores bindingbike
		// "0" on the server and bikeType "0" in userInfo. The account mode in theChosenModeStays
		// shows the reverse: "0" is sent and "1" is stored.
		assertEquals("1", scan.getStringExtra("bikeType"));
		assertEquals("张三", scan.getStringExtra("realName"));
		assertEquals("32050819900101123X", scan.getStringExtra("id"));
		assertEquals("身份证绑定成功", ShadowToast.getTextOfLatestToast());
		JSONObject user = server.find("users", "userName", "13800000001");
		assertEquals("32050819900101123X", user.getString("idcard"));
		assertEquals("张三", user.getString("realityname"));
		// switchcar.do may still be in flight when the scanner opens, so bindingbike is read only
		// after answered.
		answered("bike/switchcar.do");
		assertEquals("0", user.getString("bindingbike"));
		// the switchcar answer keeps the ID-card mode just chosen
		assertEquals("0", userInfo().getString("bikeType", ""));

		// back on the screen: ID-card mode, bound, and 解绑 undoes it
		screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.top_bikeModel2).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.unBind).getVisibility());
		screen.findViewById(R.id.unBind).performClick();
		// Confirming the dialog leaves both the server and userInfo with empty strings rather than
		// missing keys.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, screen.findViewById(R.id.unBind).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.binded).getVisibility());
		assertEquals("", user.getString("realityname"));
		assertEquals("", user.getString("idcard"));
		assertEquals("", userInfo().getString("realityname", null));
		assertEquals("", userInfo().getString("idcard", null));
	}

	@Test
	public void theBindingFormRefusesWhatItChecks() throws Exception {
		signIn("13800000001", "tk13800000001", "");
		BikeModelActivity screen = bindingForm();
		type(screen, R.id.identity_edit, "32050819900101123X");
		type(screen, R.id.bikePhone_edit, "13800000001");
		screen.findViewById(R.id.bikeSubmit).performClick();
		// The name is checked first: with a valid card and phone, an empty name is what the toast
		// reports.
		assertEquals("真实姓名不能为空！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.realName_edit, "张三");
		type(screen, R.id.identity_edit, "");
		screen.findViewById(R.id.bikeSubmit).performClick();
		assertEquals("您输入的身份证信息不合法！", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.bikePhone_edit, "1380000");
		screen.findViewById(R.id.bike_getConfirmCode).performClick();
		// The phone is checked when a code is asked for, and seven digits are refused with their
		// own toast.
		assertEquals("您输入的手机号码不合法", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.identity_edit, "32050819900101123X");
		type(screen, R.id.bikePhone_edit, "13800000001");
		type(screen, R.id.bike_ConfirmCode, "123456"); // no code asked for yet: none matches
		screen.findViewById(R.id.bikeSubmit).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		String code = smsCode(screen, "13800000001");
		// Picks a code that is sure to differ from the real one: if the server kept 000000, the
		// test types 000001.
		type(screen, R.id.bike_ConfirmCode, code.equals("000000") ? "000001" : "000000");
		screen.findViewById(R.id.bikeSubmit).performClick();
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertEquals("", server.find("users", "userName", "13800000001").getString("idcard"));

		// the stand-in's own rule: a card bound to another account stays with it
		server.find("users", "userName", "13800000002").put("idcard", "32050819900101123X");
		type(screen, R.id.bike_ConfirmCode, code);
		screen.findViewById(R.id.bikeSubmit).performClick();
		// With the right code, the refusal now comes from the server, so the test waits for that
		// toast.
		waitFor(() -> "该身份证已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		assertEquals("", server.find("users", "userName", "13800000001").getString("realityname"));
	}

	@Test
	public void theChosenModeStays() throws Exception {
		// The server's user already has a card and a name, so submitting in the ID-card mode goes
		// straight to the scanner without the binding form.
		JSONObject user = server.find("users", "userName", "13800000001");
		user.put("idcard", "32050819900101123X");
		user.put("realityname", "张三");
		signIn("13800000001", "tk13800000001", "张三");
		BikeModelActivity screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.top_bikeModel1).getVisibility());
		screen.findViewById(R.id.bikeModel2).performClick();
		screen.findViewById(R.id.bikeSubmit).performClick();
		assertEquals("1", scannerOpened(screen).getStringExtra("bikeType"));
		answered("bike/switchcar.do");
		assertEquals("0", user.getString("bindingbike"));

		screen = open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.top_bikeModel2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.top_bikeModel1).getVisibility());
		// Forgets the earlier switchcar.do, so that answered waits for the one this switch sends.
		forget();
		screen.findViewById(R.id.bikeModel1).performClick();
		screen.findViewById(R.id.bikeSubmit).performClick();
		Intent scan = scannerOpened(screen);
		assertEquals("0", scan.getStringExtra("bikeType"));
		// The account mode also hands the stored biketoken on as strtoken, which CaptureActivity
		// forwards together with the scanned code.
		assertEquals("tk13800000001", scan.getStringExtra("strtoken"));
		answered("bike/switchcar.do");
		assertEquals("1", user.getString("bindingbike"));
		assertEquals(View.VISIBLE, open().findViewById(R.id.top_bikeModel1).getVisibility());

		// the account mode with no bike account yet goes to the bike page to get one
		signIn("13800000001", "", "张三");
		forget();
		screen = open();
		screen.findViewById(R.id.bikeSubmit).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(BikeWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("login", page.getStringExtra("type"));
		// No switch is sent when the account mode has no biketoken; the forget above keeps older
		// calls from counting.
		assertFalse(called("bike/switchcar.do"));
	}
}

/*
 * Tests the lost password screen. A code is asked for by phone, then the code is submitted; the
 * server texts a new password, and the screen returns to login with a toast. The first test reads
 * the last six characters of the newest text as the password and logs in with it through
 * LoginActivityTest.logIn. The second test shows that a code not sent, or a wrong one, is refused
 * without any request.
 */
package com.galsavio.szwcg.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LosePasswordActivityTest extends AppTestCase {

	private LosePasswordActivity screen;

	/**
	 * Types the phone, asks for a code and waits for the given toast, which tells whether the
	 * server sent the code or refused the phone.
	 */
	private void askCode(String phone, String toast) throws Exception {
		((EditText) screen.findViewById(R.id.losePassword_phone)).setText(phone);
		screen.findViewById(R.id.getConfirmCode).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sendsANewPasswordThatLogsIn() throws Exception {
		screen = Robolectric.setupActivity(LosePasswordActivity.class);
		askCode("13800000002", "验证码已发送，请耐心等待");
		((EditText) screen.findViewById(R.id.losepassword_confirmCode))
				.setText(server.find("verificationCodes", "phone", "13800000002").getString("code"));
		screen.findViewById(R.id.losepassword_getPassword).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("新密码已通过短信发送到您的手机", ShadowToast.getTextOfLatestToast());

		JSONArray sms = server.list("sms");
		String text = sms.getJSONObject(sms.size() - 1).getString("text");
		// Takes the new password from the last six characters of the newest text, so this assumes
		// the message ends with the password.
		String password = text.substring(text.length() - 6);
		assertEquals(CenteractivityNew.class.getName(),
				LoginActivityTest.logIn(new Intent(), "13800000002", password).getComponent().getClassName());
	}

	@Test
	public void refusesAnUnknownPhoneAndAWrongCode() throws Exception {
		screen = Robolectric.setupActivity(LosePasswordActivity.class);
		((EditText) screen.findViewById(R.id.losePassword_phone)).setText("13800000002");
		((EditText) screen.findViewById(R.id.losepassword_confirmCode)).setText("123456789"); // no code asked for yet
		// No code has been sent yet, so the check fails on the device and the toast is there at
		// once.
		screen.findViewById(R.id.losepassword_getPassword).performClick();
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		// An unregistered phone is refused by the server, so no code is stored for it and 000000
		// cannot match.
		askCode("13999999999", "该手机号未注册");
		((EditText) screen.findViewById(R.id.losepassword_confirmCode)).setText("000000");
		screen.findViewById(R.id.losepassword_getPassword).performClick();
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		// The one request is the code request for the unknown phone; both refused submits stayed
		// on the device.
		assertEquals(1, server.requests.size());
	}
}

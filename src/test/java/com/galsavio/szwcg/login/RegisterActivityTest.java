/*
 * Tests the register screen. askCode asks for an SMS code with flag "0" and reads the code the
 * server stored, and register types the password twice, the code and clicks the button. A right
 * code for a new phone creates the user and opens login. A wrong code is refused without a
 * request, and a right code for a phone already registered is refused by the server, which leaves
 * that user as it was.
 */
package com.galsavio.szwcg.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestCase {

	private RegisterActivity screen;

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Asks for the SMS code as a user does and reads it from what the stand-in sent. */
	private String askCode(String phone) throws Exception {
		type(R.id.register_phone, phone);
		screen.findViewById(R.id.register_getConfirmCode).performClick();
		waitFor(() -> "验证码已发送，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		// The code request for registering sends flag "0".
		assertEquals("0", server.requests.get(server.requests.size() - 1).param("flag"));
		return server.find("verificationCodes", "phone", phone).getString("code");
	}

	/**
	 * Writes the same password into both password fields, so a mismatch between them is not tested
	 * here.
	 */
	private void register(String password, String code) {
		type(R.id.register_password, password);
		type(R.id.register_password_again, password);
		type(R.id.register_ConfirmCode, code);
		screen.findViewById(R.id.registerBtn).performClick();
	}

	@Test
	public void registersWithTheSmsCodeThenOpensLogIn() throws Exception {
		screen = Robolectric.setupActivity(RegisterActivity.class);
		register("pass99", askCode("13900000009"));
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The server stored the password for the new user as typed.
		assertEquals("pass99", server.find("users", "userName", "13900000009").getString("password"));
	}

	@Test
	public void refusesAWrongCodeAndAPhoneAlreadyRegistered() throws Exception {
		screen = Robolectric.setupActivity(RegisterActivity.class);
		type(R.id.register_phone, "13900000008");
		register("abcdef", "123456789"); // no code asked for yet: none matches
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		String code = askCode("13800000001");
		int asked = server.requests.size();
		// Picks a code sure to differ from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		register("abcdef", code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		// The request count is unchanged, so the wrong code was refused without contacting the
		// server.
		assertEquals(asked, server.requests.size());

		// With the right code for a phone that is already registered the server refuses, the
		// seeded password stays "123456", and no screen opens.
		register("abcdef", code);
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", server.find("users", "userName", "13800000001").getString("password"));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}

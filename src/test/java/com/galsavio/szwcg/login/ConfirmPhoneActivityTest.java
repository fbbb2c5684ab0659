/*
 * Follows a third-party sign-in whose uid has no bound account. The login screen opens the phone
 * confirm screen with the platform and uid as extras. There a code that was never sent, or one
 * that differs from the sent code, is refused at once, while the right code binds the uid to the
 * phone, logs in, starts the main screen and stores the user name.
 */
package com.galsavio.szwcg.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ConfirmPhoneActivityTest extends AppTestCase {

	@After
	public void signOut() {
		// The sign-in reads this system property, so it is cleared to keep the uid from reaching
		// later tests.
		System.clearProperty("standin.signin.uid");
	}

	@Test
	public void bindsAnUnboundAccountToAPhoneAndLogsIn() throws Exception {
		// Must be set before the button click, since the sign-in takes the uid from the property
		// at that point.
		System.setProperty("standin.signin.uid", "wb-new");
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.weiboImg).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent toConfirm = shadowOf(login).getNextStartedActivity();
		assertEquals(ConfirmPhoneActivity.class.getName(), toConfirm.getComponent().getClassName());
		// The button under this test sends platform "4", and the uid is passed on as auzcode.
		assertEquals("4", toConfirm.getStringExtra("platform"));
		assertEquals("wb-new", toConfirm.getStringExtra("auzcode"));

		final ConfirmPhoneActivity screen = Robolectric.buildActivity(ConfirmPhoneActivity.class, toConfirm).setup().get();
		((EditText) screen.findViewById(R.id.phone)).setText("13800000001");
		((EditText) screen.findViewById(R.id.confirmCode)).setText("123456789"); // no code asked for yet
		// The toast is checked straight after the click, with no wait, so the refusal is made
		// before any code has been sent.
		screen.findViewById(R.id.confirmPhone).performClick();
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.getConfirmCode).performClick();
		waitFor(() -> "验证码已发送，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the code the server stored for this phone when the code was sent.
		String code = server.find("verificationCodes", "phone", "13800000001").getString("code");
		((EditText) screen.findViewById(R.id.confirmCode)).setText(code + "0");
		// Appending a digit gives a code that cannot match, and it is refused like the unsent one.
		screen.findViewById(R.id.confirmPhone).performClick();
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.confirmCode)).setText(code);
		screen.findViewById(R.id.confirmPhone).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(CenteractivityNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The main screen has started, and the phone number is now stored as the user name.
		assertEquals("13800000001", LoginActivityTest.userInfo().getString("userName", null));
		// The server's record for that user now holds the uid as its first third-party account.
		assertEquals("wb-new", server.find("users", "userName", "13800000001").getJSONArray("thirdAccounts")
				.getJSONObject(0).getString("auzcode"));
	}
}

/*
 * Tests the nickname screen for a user whose name is saved before each test. One test goes from
 * the profile to the nickname screen and back, checking the server record and that the profile
 * shows the new name after resuming. The other checks that bad input is refused on the device.
 */
package com.galsavio.szwcg.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NicknameActivityTest extends AppTestCase {

	@Before
	public void logIn() {
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
				.putString("userName", "13800000001").commit();
	}

	@Test
	public void changesTheNicknameTheProfileShows() throws Exception {
		ActivityController<MyInfoActivity> profile = Robolectric.buildActivity(MyInfoActivity.class).setup();
		final TextView name = (TextView) profile.get().findViewById(R.id.username);
		// The name comes from the server after setup, so it is awaited rather than read at once.
		waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("12.0", ((TextView) profile.get().findViewById(R.id.jifen_num)).getText().toString());

		profile.get().findViewById(R.id.rel_nickname_auth).performClick();
		Intent toNickname = shadowOf(profile.get()).getNextStartedActivity();
		final NicknameActivity screen = Robolectric.buildActivity(NicknameActivity.class, toNickname).setup().get();
		((EditText) screen.findViewById(R.id.nickname)).setText("王五");
		screen.findViewById(R.id.confirmNickname).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王五", server.find("users", "userName", "13800000001").getString("nickname"));

		// The profile is paused and resumed, as when the nickname screen closes over it, and the
		// same name view kept from before must then show the new name.
		profile.pause().resume();
		waitFor(() -> "王五".equals(name.getText().toString()));
	}

	@Test
	public void refusesAnEmptyNicknameOrOneWithEmoji() {
		NicknameActivity screen = Robolectric.setupActivity(NicknameActivity.class);
		screen.findViewById(R.id.confirmNickname).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.nickname)).setText("王\uD83D\uDE00");
		screen.findViewById(R.id.confirmNickname).performClick();
		assertEquals("检测到文本输入框中含有特殊字符，请检查后重试！", ShadowToast.getTextOfLatestToast());
		// Both refusals happen before any request is sent.
		assertEquals(0, server.requests.size());
		assertFalse(screen.isFinishing());
	}
}

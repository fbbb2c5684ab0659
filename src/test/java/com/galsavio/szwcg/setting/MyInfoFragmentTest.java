/*
 * Hosts MyInfoFragment in a bare FragmentActivity twice. With no saved user name it must start
 * LoginActivity; with one saved, it must fill the profile fields from the server.
 */
package com.galsavio.szwcg.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyInfoFragmentTest extends AppTestCase {

	private FragmentActivity host;

	private String text(int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	private void show() {
		// A fresh host each time, so started intents and views from the first showing don't carry
		// into the second.
		host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyInfoFragment()).commitNow();
	}

	@Test
	public void showsTheProfileOrAsksForLogIn() throws Exception {
		show();
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		host.getSharedPreferences("userInfo", 0).edit().putString("userName", "13800000002").commit();
		show();
		// Waits for the certification text before reading the other fields.
		waitFor(() -> "未认证".equals(text(R.id.certification)));
		assertEquals("13800000002", text(R.id.username));
		assertEquals("0", text(R.id.jifen_num));
		assertEquals("1.0", text(R.id.sersionNum));
	}
}

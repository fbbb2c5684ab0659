/*
 * Tests the welcome screen, whose path is chosen by the boolean isFrist in the userInfo
 * preferences. Unset, it shows the guide pager and clears the flag; false, it shows a start image.
 * Either way it must start CenteractivityNew once, with isWelcome "true", and finish. Another test
 * checks the launcher badge broadcast for a saved user.
 */
package com.galsavio.welcome;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeActivityTest extends AppTestCase {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Taking a second started intent must give null, so a screen that starts the main screen twice
	 * fails here.
	 */
	private static void assertOpensMainScreenOnce(WelcomeActivity welcome) {
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(CenteractivityNew.class.getName(), next.getComponent().getClassName());
		assertEquals("true", next.getStringExtra("isWelcome"));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void firstRunSwipesTheGuideToItsLastPageThenOpensTheMainScreen() {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// The pager opens at page 0, so the loop moves to each later page, idling 300 ms between
		// moves.
		for (int page = 1; page < guide.getAdapter().getCount(); page++) {
			guide.setCurrentItem(page, false);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		// Reaching the last page starts nothing yet; the main screen opens only after a further
		// 600 ms.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		assertOpensMainScreenOnce(welcome);
		// The default is true, so false proves the flag was written.
		assertFalse(prefs().getBoolean("isFrist", true));
	}

	@Test
	public void laterRunShowsTheStartImageThenOpensTheMainScreen() {
		prefs().edit().putBoolean("isFrist", false).commit();
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(View.GONE, welcome.findViewById(R.id.viewPager).getVisibility());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.image).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		assertOpensMainScreenOnce(welcome);
	}

	@Test
	public void theLauncherBadgeShowsTheUserUnreadCount() throws Exception {
		prefs().edit().putString("userName", "13800000001").commit();
		Robolectric.setupActivity(WelcomeActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The badge arrives later than setup, so the test polls for it.
				return badge() != null;
			}
		});
		// Two notices to all and one message to the user, none read.
		assertEquals(3, badge().getIntExtra("badge_count", -1));
		assertEquals(1, server.data.getJSONObject("statistics").getIntValue("visits"));
		// Requests count from 0, so the second request is the one that must carry the saved user
		// name.
		assertEquals("13800000001", server.requests.get(1).param("userName"));
	}

	private static Intent badge() {
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The first broadcast with the badge action is the one read; null means none has been
			// sent yet.
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void scrollingAgainOnTheLastGuidePageStillOpensTheMainScreenOnce() {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager);
		// Jumps straight to the last page without animation, then drags it on by 20 pixels twice.
		guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
		// The user pulls the last page on: the pager reports that position again as it scrolls.
		guide.beginFakeDrag();
		guide.fakeDragBy(-20);
		guide.fakeDragBy(-20);
		guide.endFakeDrag();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		assertOpensMainScreenOnce(welcome);
	}
}

/*
 * Checks that the camera prompt on the report screen opens the photo hints screen, and that its
 * two page dots follow the pager. The dot helper reads the drawable resource each dot's background
 * was created from. A fake drag of half the pager width goes to page 1 and back to page 0, and
 * after each drag the focused drawable must sit on the current page's dot.
 */
package com.galsavio.szwcg.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.manageOurCity.ManagerOurCity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class TestActivityTest extends AppTestCase {

	/**
	 * Compares dots by the resource id their background came from, not by how they are drawn.
	 */
	private static int dot(TestActivity hints, int id) {
		return shadowOf(hints.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theCameraPromptOpensThePhotoHintsWhoseDotFollowsTheSwipe() {
		ManagerOurCity report = Robolectric.setupActivity(ManagerOurCity.class);
		report.findViewById(R.id.cameraPrompt).performClick();
		Intent opened = shadowOf(report).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());

		TestActivity hints = Robolectric.buildActivity(TestActivity.class, opened).setup().get();
		ViewPager pager = (ViewPager) hints.findViewById(R.id.viewpager);
		assertEquals(R.drawable.dot_focused, dot(hints, R.id.dot_0));
		assertEquals(R.drawable.dot_normal, dot(hints, R.id.dot_1));
		// A swipe to the far-photo page moves the highlight with it, and back again.
		for (int page : new int[] { 1, 0 }) {
			pager.beginFakeDrag();
			// Dragging by minus half the width moves on to page 1, and plus half the width moves
			// back to page 0; endFakeDrag lets the pager settle on the nearer page.
			pager.fakeDragBy(page == 1 ? -pager.getWidth() / 2f : pager.getWidth() / 2f);
			pager.endFakeDrag();
			// Runs the posted page change work so the dots are updated before they are checked.
			ShadowLooper.idleMainLooper();
			assertEquals(page, pager.getCurrentItem());
			assertEquals(R.drawable.dot_focused, dot(hints, page == 1 ? R.id.dot_1 : R.id.dot_0));
			assertEquals(R.drawable.dot_normal, dot(hints, page == 1 ? R.id.dot_0 : R.id.dot_1));
		}
	}
}

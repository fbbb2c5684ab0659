/*
 * Tests the main screen and provides helpers that the update and page tests reuse. open starts the
 * screen as the welcome screen does for a given user. tile finds a grid tile by its label by
 * having the adapter draw each position. tap clicks that tile and returns the intent it started,
 * and badge reads a tile's count. The tests wait for banners, badges and the update URL from the
 * server, then check navigation, the log-in gate for visitors and the block for flagged users.
 * They also check that a dragged tile order survives a restart for that user only, and two adapter
 * behaviours on their own.
 */
package com.galsavio.szwcg.mian;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.szwcg.AdVPAdapter;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.manageOurCity.ManagerOurCity;
import com.galsavio.szwcg.project.ProjectSubmittedListActivity;
import com.galsavio.szwcg.toilet.TolietWebview;
import com.obsessive.zbar.CaptureActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CenteractivityNewTest extends AppTestCase {

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/** Opens the main screen as the welcome screen does, for the user of that name ("" for a visitor). */
	static CenteractivityNew open(String userName) {
		// The user name is committed before the activity is built so onCreate finds it, and ""
		// means a visitor.
		prefs().edit().putString("userName", userName).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CenteractivityNew.class);
		// setup runs the full create, start and resume sequence. The intent carries isWelcome
		// "true", as when started from the welcome screen.
		return Robolectric.buildActivity(CenteractivityNew.class, intent.putExtra("isWelcome", "true")).setup().get();
	}

	/** The tile of that label as its adapter draws it, or null. */
	static View tile(Activity main, int grid, String label) {
		GridView view = (GridView) main.findViewById(grid);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Each position is drawn fresh with a null convert view, so the search covers every
			// adapter item and not only the views the grid has laid out.
			View tile = view.getAdapter().getView(i, null, view);
			if (label.equals(((TextView) tile.findViewById(R.id.item_text)).getText().toString())) {
				// The position is kept in the tag so that tap can pass it as both position and id
				// to performItemClick.
				tile.setTag(i);
				return tile;
			}
		}
		// Returns null when no tile has that label, as with the internal apps tile for a user who
		// may not see it.
		return null;
	}

	static Intent tap(Activity main, int grid, String label) {
		View tile = tile(main, grid, label);
		GridView view = (GridView) main.findViewById(grid);
		// performItemClick runs the grid's item click listener as a tap would, with the freshly
		// drawn tile as the view.
		view.performItemClick(tile, (Integer) tile.getTag(), (Integer) tile.getTag());
		return shadowOf(main).getNextStartedActivity();
	}

	static String badge(Activity main, String label) {
		View tile = tile(main, R.id.dragGridView2, label);
		// A hidden Num_rel means no badge, and then "" is returned whatever numTv holds.
		return tile.findViewById(R.id.Num_rel).getVisibility() == View.VISIBLE
				? ((TextView) tile.findViewById(R.id.numTv)).getText().toString() : "";
	}

	private static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void theMainScreenShowsBannersTilesAndBadgesFromTheStandIn() throws Exception {
		final CenteractivityNew main = open("13800000001");
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The assertions below depend on all three: three banners, a message badge of 1
				// and a stored update URL ending in the package name.
				return pager.getAdapter().getCount() == 3 && "1".equals(badge(main, "我的消息"))
						&& prefs().getString("updateVersionURL", "").endsWith("SZWCG.apk");
			}
		});
		Set<String> ids = new HashSet<String>();
		View first = null;
		// A ViewPager keeps only pages near the current one as children. Each position is
		// therefore made current in turn and its children collected, and the set drops repeats.
		for (int at = 0; at < 3; at++) {
			pager.setCurrentItem(at, false);
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				ids.add(page.findViewById(R.id.guide_item).getContentDescription().toString());
				// The banner with that id is remembered for the click below, which must open its
				// detail page with the same id in the query.
				first = "Kkxy2Hx7tAxw4yUbikSACJ".equals(page.findViewById(R.id.guide_item).getContentDescription()) ? page : first;
			}
		}
		assertEquals(3, ids.size());
		assertTrue(ids.contains("3cdPixArhW63e1RXMmvmhs") && ids.contains("2K91f6K3qpx9bQscPhBdSg"));
		first.performClick();
		Intent banner = shadowOf(main).getNextStartedActivity();
		assertStarts(CommonWebViewNoJSBack.class, banner);
		assertEquals("http://portal.example/szcgServices/service/advertising/slidexiangqing.do?id=Kkxy2Hx7tAxw4yUbikSACJ",
				banner.getStringExtra("url"));

		// This user sees 4 tiles in the top grid and 16 in the second.
		assertEquals(4, ((GridView) main.findViewById(R.id.dragGridView)).getAdapter().getCount());
		assertEquals(16, ((GridView) main.findViewById(R.id.dragGridView2)).getAdapter().getCount());
		assertEquals("城事大家管", ((TextView) tile(main, R.id.dragGridView, "城事大家管").findViewById(R.id.item_text)).getText());
		// One message to the user, two fresh news, two notices to all; no internal apps for this user.
		assertEquals("2", badge(main, "新闻动态"));
		assertEquals("2", badge(main, "便民通知"));
		assertEquals("", badge(main, "公共自行车"));
		assertNull(tile(main, R.id.dragGridView2, "内部应用"));
		// The version check asked with the app's version and got the same back: no prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// For a signed-in user center_isLogin is visible, while the visitor test expects
		// center_noLogin.
		assertEquals(View.VISIBLE, main.findViewById(R.id.center_isLogin).getVisibility());

		assertStarts(ManagerOurCity.class, tap(main, R.id.dragGridView, "城事大家管"));
		Intent threeBags = tap(main, R.id.dragGridView2, "门前三包");
		assertStarts(CaptureActivity.class, threeBags);
		assertEquals("threeBags", threeBags.getStringExtra("type"));
		main.findViewById(R.id.new_rel).performClick();
		assertStarts(CenterNewsActivity.class, shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.activity_rel).performClick();
		assertStarts(CenterActivityActivity.class, shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.myInfo_rel).performClick();
		assertStarts(CenterMyInfoActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void tilesThatNeedLogInGoToLogInAndABlockedUserIsRefused() throws Exception {
		CenteractivityNew visitor = open("");
		assertEquals(View.VISIBLE, visitor.findViewById(R.id.center_noLogin).getVisibility());
		assertStarts(LoginActivity.class, tap(visitor, R.id.dragGridView, "城事大家管"));
		assertStarts(LoginActivity.class, tap(visitor, R.id.dragGridView2, "每日一题"));
		Intent topic = tap(visitor, R.id.dragGridView2, "专题报送");
		assertStarts(LoginActivity.class, topic);
		// The log-in intent carries, in redirectActivity, the class name of the screen to open
		// after log-in.
		assertEquals(ProjectSubmittedListActivity.class.getName(), topic.getStringExtra("redirectActivity"));
		Intent toilets = tap(visitor, R.id.dragGridView, "找公厕");
		// The toilet finder is open to visitors and goes straight to its page.
		assertStarts(TolietWebview.class, toilets);
		assertEquals("http://cityservice.example/szcgServices/service/toilets/iostoiletsing.do", toilets.getStringExtra("url"));
		visitor.findViewById(R.id.myInfo_rel).performClick();
		assertStarts(LoginActivity.class, shadowOf(visitor).getNextStartedActivity());

		// The second user is blocked and may see the internal apps.
		prefs().edit().putInt("isblacktype", 2).commit();
		// The internal apps tile is not there at first, so the test waits for it to appear before
		// tapping.
		final CenteractivityNew blocked = open("13800000002");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tile(blocked, R.id.dragGridView2, "内部应用") != null;
			}
		});
		// With the flag at 2, tapping this tile starts nothing and shows the restriction toast
		// instead.
		assertNull(tap(blocked, R.id.dragGridView, "城事大家管"));
		assertEquals("您已被限制使用该功能！", ShadowToast.getTextOfLatestToast());
		assertEquals("http://cityservice.example/suzhoupage/neibuyingyong.html",
				tap(blocked, R.id.dragGridView2, "内部应用").getStringExtra("url"));
	}

	@Test
	public void aDragReordersTheTilesAndTheOrderStaysAfterARestart() {
		CenteractivityNew main = open("13800000001");
		GridView grid = (GridView) main.findViewById(R.id.dragGridView2);
		assertEquals("公共自行车", label(grid, 0));
		View from = grid.getChildAt(0);
		View to = grid.getChildAt(2);
		// The press lands 5 px inside the first tile, and the looper is advanced 1100 ms before
		// the move. The event times 0, 1100 and 1200 follow that same clock.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_MOVE, to.getLeft() + 5, to.getTop() + 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
		// After the drop on position 2, the test expects the first tile there and the two after it
		// shifted up one, the order checked after the restart.
		assertEquals("公共自行车", label(grid, 2));

		// Reopening for the same user builds a new activity, so the new order can only come from
		// what was saved.
		GridView restarted = (GridView) open("13800000001").findViewById(R.id.dragGridView2);
		assertEquals("城市照明", label(restarted, 0));
		assertEquals("人行道违停", label(restarted, 1));
		assertEquals("公共自行车", label(restarted, 2));
		// Reordering must keep all 16 tiles.
		assertEquals(16, restarted.getAdapter().getCount());
		// Another user keeps the order of the menu.
		assertEquals("公共自行车", label((GridView) open("13800000002").findViewById(R.id.dragGridView2), 0));
	}

	private static String label(GridView grid, int position) {
		// Reads through the adapter rather than the grid's children, so it reflects the data order
		// at any position.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_text)).getText().toString();
	}

	@Test
	public void aNewBannerListLeavesNoOldPageInThePager() {
		// A bare Activity hosts the pager, so AdVPAdapter is tested apart from the main screen.
		Activity host = Robolectric.setupActivity(Activity.class);
		ViewPager pager = new ViewPager(host);
		host.setContentView(pager);
		ArrayList<View> old = new ArrayList<View>();
		ArrayList<View> fresh = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			old.add(new ImageView(host));
			fresh.add(new ImageView(host));
		}
		AdVPAdapter adapter = new AdVPAdapter(old, host, true);
		pager.setAdapter(adapter);
		shadowOf(getMainLooper()).idle();
		// After refreshAdapter swaps in new views, moving to position 2 makes the pager create
		// pages from the new list.
		adapter.refreshAdapter(fresh);
		pager.setCurrentItem(2, false);
		// The old first page must have no parent, meaning it no longer sits in the pager.
		assertNull(old.get(0).getParent());
	}

	@Test
	public void aNewsCountAloneShowsOnItsTile() {
		GridViewAdapter adapter = new GridViewAdapter(RuntimeEnvironment.getApplication(), Collections.singletonList(
				new Db_Center_GridviewItem(R.drawable.xinwendongtai_b, R.drawable.xinwendongtai_s, R.string.news)), 2);
		// Only a news count of 3 is given, and it alone must make the badge visible and show "3".
		adapter.refreshNewNum(Collections.singletonList((Db_Center_GridviewItem) adapter.getItem(0)), 3, 2);
		View tile = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, tile.findViewById(R.id.Num_rel).getVisibility());
		assertEquals("3", ((TextView) tile.findViewById(R.id.numTv)).getText().toString());
	}
}

/*
 * Drives the news screen against the test backend, checking the first page, the carousel of the
 * newest items, paging with the list footer, and that the carousel's executor stops with the
 * screen. open() builds the screen and waits for page one. tap() clicks a row and returns the
 * intent it started, or null. fetch() reads a URL as UTF-8 text, so a test can check what an
 * article link serves. Positions count the pull header at 0 and the carousel row at 1, so news
 * rows start at 2.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.news.NewsListTest;
import com.galsavio.view.XListView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.BackendServer.Request;

public class NewInfoActivityTest extends AppTestCase {

	private NewInfoActivity activity;
	private ListView list;

	private void open() throws Exception {
		activity = Robolectric.setupActivity(NewInfoActivity.class);
		list = (ListView) activity.findViewById(R.id.listview);
		// The pull header, the carousel row, seven news rows and the footer
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 7 + 1);
	}

	/** Taps the list row at that position (0 is the pull header, 1 the carousel row) and gives what it opened. */
	private Intent tap(int position) {
		list.performItemClick(null, position, position);
		// Takes the intent off the queue, so a second call sees only later starts; null when the
		// tap started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Package-private and static so other tests can fetch a page; try-with-resources closes the
	 * stream even when reading fails.
	 */
	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void newsPageByPageWithTheNewestInTheCarousel() throws Exception {
		open();
		// The first request asks for news type 1.
		assertEquals("1", server.requests.get(0).param("hwnewstypeid"));
		// Page one: the three newest in the carousel, the other seven in the list
		Intent article = tap(2);
		assertEquals(CommonWebViewNoJSBack.class.getName(), article.getComponent().getClassName());
		assertEquals("http://service.example/SzHuanWeiService/dbhwnews/detailed.action?id=n4", article.getStringExtra("url"));
		assertEquals("详情", article.getStringExtra("title"));
		assertTrue(fetch(article.getStringExtra("url")).contains("<h1>市容环卫局检查主干道保洁</h1>"));

		// The carousel's first page opens its own article
		ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
		// The carousel holds three pages, one per newest item.
		assertEquals(3, pager.getAdapter().getCount());
		View first = null;
		// The pager keeps several pages as children in no fixed order, so the page for n1 is found
		// by its content description rather than by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ("n1".equals(pager.getChildAt(i).findViewById(R.id.guide_item).getContentDescription())) {
				first = pager.getChildAt(i);
			}
		}
		first.performClick();
		assertEquals("http://szwcg.suzhou.gov.cn/SzHuanWeiService/dbhwnews/detailed.action?id=n1",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

		// "查看更多" brings page two, the last: two more rows and no more paging
		activity.findViewById(R.id.xlistview_footer_content).performClick();
		// Page two adds two rows: 1 + 1 + 9 + 1 = 12 entries.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 9 + 1);
		String pageIndex = null;
		// Other paths leave pageIndex as it was, so after the loop it holds the value from the
		// last list request.
		for (Request request : server.requests) {
			pageIndex = request.path.endsWith("dbhwnews/list.action") ? request.param("pageIndex") : pageIndex;
		}
		assertEquals("2", pageIndex);
		// A hidden footer is how the screen shows there is no further page.
		assertEquals(View.GONE, activity.findViewById(R.id.xlistview_footer_content).getVisibility());
		// Rows count up from n4 at row 2, so row 10 is n4 plus eight, n12, the last item of page
		// two.
		assertEquals("http://service.example/SzHuanWeiService/dbhwnews/detailed.action?id=n12", tap(10).getStringExtra("url"));
	}

	@Test
	public void aTapOnTheCarouselRowOutsideItsPagesOpensNothing() throws Exception {
		open();
		ShadowActivity shadow = shadowOf(activity);
		// Row 1 is the carousel itself (its dot bar, say): no list item behind it
		assertNull(tap(1));
		assertEquals(false, activity.isFinishing());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void aRefreshLoadsTheNewsAgainAndTheCarouselStopsWithTheScreen() throws Exception {
		// Built through a controller so the test can take the screen through pause, stop and
		// destroy.
		ActivityController<NewInfoActivity> screen = Robolectric.buildActivity(NewInfoActivity.class).setup();
		ListView rows = (ListView) screen.get().findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == 1 + 1 + 7 + 1);
		// Pulling refreshes the list; the wait below sees the count return to 10 once the reload
		// is done.
		NewsListTest.pullAndTouch((XListView) rows);
		waitFor(() -> rows.getAdapter().getCount() == 1 + 1 + 7 + 1);
		// A swipe that settles starts the carousel
		ViewPager pager = (ViewPager) rows.findViewById(R.id.pager);
		// A fake drag begun and ended at once leaves the pager settled, which is what starts the
		// carousel's schedule.
		pager.beginFakeDrag();
		pager.endFakeDrag();
		// XListView wraps its adapter to add header and footer rows, so unwrapping reaches the
		// NewsListAdapter itself.
		Object adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		// The executor is a private field, read by reflection to see its shutdown state before and
		// after.
		Field carousel = NewsListAdapter.class.getDeclaredField("scheduledExecutorService");
		carousel.setAccessible(true);
		assertFalse(((ExecutorService) carousel.get(adapter)).isShutdown());
		// Lifecycle steps in device order; by destroy the adapter's executor must be shut down.
		screen.pause().stop().destroy();
		assertTrue(((ExecutorService) carousel.get(adapter)).isShutdown());
	}
}

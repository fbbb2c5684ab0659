/*
 * Drives the news list screens against the test server's seeded news and banners. Each test starts
 * a screen, waits until the list adapter holds the expected number of rows, then pages, taps,
 * switches category, refreshes or recreates the screen. It then checks the requests the server
 * received and the activities that were started. The list fills asynchronously, so waitForNews
 * must succeed before tap or any read of a row.
 */
package com.galsavio.szwcg.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.mian.CenterNewsActivity;
import com.galsavio.view.XListView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer.Request;

public class NewsListTest extends AppTestCase {

	/** Waits until the list of the screen holds that many news, and gives its adapter. */
	private static ListAdapter waitForNews(final Activity screen, final int count) throws Exception {
		// Polls until the wrapped adapter has one row more than the news count, e.g. 11 rows for
		// 10 news. The extra row sits at wrapped position 0 and holds the banner pager when a
		// banner exists.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view and its adapter may not exist yet while the screen loads, so both are
				// null-checked before the cast.
				XListView list = (XListView) screen.findViewById(R.id.listView);
				return list != null && list.getAdapter() != null
						&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count + 1;
			}
		});
		// Returns the inner adapter, not the header wrapper, so its positions leave out the list
		// header and start at the banner row.
		return ((HeaderViewListAdapter) ((XListView) screen.findViewById(R.id.listView)).getAdapter()).getWrappedAdapter();
	}

	/** Taps the row at that list position (0 the list header, 1 the banner) and gives what it opened. */
	private static Intent tap(Activity screen, int position) {
		XListView list = (XListView) screen.findViewById(R.id.listView);
		// The row view comes from the outer adapter, so positions count the header. For example,
		// position 13 is the 12th news: header 0, banner 1, news at 2 to 13.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		// Null when the tap started nothing, as for the banner row.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** The last news list asked for (images are fetched beside). */
	private Request lastRequest() {
		Request last = null;
		for (Request request : server.requests) {
			// Image fetches and other paths arrive between list requests, so only the latest list
			// request is kept, in arrival order.
			last = request.path.endsWith("getListAjax.do") ? request : last;
		}
		// Null if no list request has reached the server yet.
		return last;
	}

	@Test
	public void theNewsListPagesOnAndATapOpensTheNewsPage() throws Exception {
		CenterNewsActivity news = Robolectric.setupActivity(CenterNewsActivity.class);
		ListAdapter rows = waitForNews(news, 10);
		// The centre screen's first load asks for category 4001, page 1.
		assertEquals("4001", lastRequest().param("newstypeid"));
		assertEquals("1", lastRequest().param("pageIndex"));
		// Wrapped position 1 is the first news, since position 0 holds the banner pager.
		assertEquals("姑苏区开展背街小巷环境整治", ((TextView) rows.getView(1, null, null).findViewById(R.id.title)).getText());
		ViewPager banner = (ViewPager) rows.getView(0, null, null).findViewById(R.id.pager);
		assertEquals(1, banner.getAdapter().getCount());

		View more = news.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Tapping the footer asks for page 2, which brings the list to 12 news, and the footer is
		// then hidden.
		more.performClick();
		waitForNews(news, 12);
		assertEquals("2", lastRequest().param("pageIndex"));
		assertEquals(View.GONE, more.getVisibility());

		Intent page = tap(news, 13);
		assertEquals(CommonWebViewNoJSBack.class.getName(), page.getComponent().getClassName());
		// The newId names the 12th news of category 4001, matching position 13.
		assertEquals("http://cityportal.example/szcgServices/service/news/newslistbyid.do?newId=n4001-12",
				page.getStringExtra("url"));
		// Position 1 is the banner row, which opens nothing when tapped as a list row.
		assertNull(tap(news, 1));

		// Switching category reloads from page 1 with 4005, which holds 2 news.
		news.findViewById(R.id.xiaoxigonggao_rel).performClick();
		waitForNews(news, 2);
		assertEquals("4005", lastRequest().param("newstypeid"));
		// Position 2 is now the first news of 4005.
		assertEquals("http://cityportal.example/szcgServices/service/news/newslistbyid.do?newId=n4005-01",
				tap(news, 2).getStringExtra("url"));
		news.findViewById(R.id.myInfo_rel).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theNewsScreenOfTheTileShowsEachCategoryWithItsBanner() throws Exception {
		NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
		waitForNews(news, 10);
		news.findViewById(R.id.chengguangdongtai_rel).performClick();
		waitForNews(news, 2);
		assertEquals("5003", lastRequest().param("newstypeid"));
		// Position 3 is the second news of category 5003.
		assertEquals("http://city.example/services/service/news/newslistbyid.do?newId=n5003-02",
				tap(news, 3).getStringExtra("url"));
		// The category's banner opens its page.
		XListView list = (XListView) news.findViewById(R.id.listView);
		// Child 0 is the list header, so child 1 is the laid-out banner row whose live pager
		// receives the click.
		ViewPager banner = (ViewPager) list.getChildAt(1).findViewById(R.id.pager);
		banner.getChildAt(0).performClick();
		Intent page = shadowOf(news).getNextStartedActivity();
		// Banners open CommonWebView, while news rows open CommonWebViewNoJSBack.
		assertEquals(CommonWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example/szcgServices/service/advertising/slidexiangqing.do?id=b5003",
				page.getStringExtra("url"));
	}

	/** The daily news (4001) without a banner, as a category may come. */
	private void noBanners() {
		// This must run before a screen is built, so that its first load sees category 4001
		// without a banner.
		server.list("banners").removeIf(banner -> "4001".equals(((JSONObject) banner).getString("newstypeid")));
	}

	/** A pull down the list past its header, let go, and at once a finger on the list. */
	public static void pullAndTouch(XListView list) {
		// The finger goes down at y 0 and moves in 60-pixel steps to 600, pulling the list well
		// past its header.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y = 60; y <= 600; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// Lifting the finger releases the pull and starts the refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 10, 600, 0));
		// A second touch lands straight after the release, while the refresh is still under way.
		list.dispatchTouchEvent(MotionEvent.obtain(800, 800, MotionEvent.ACTION_DOWN, 10, 300, 0));
	}

	private static void refresh(Activity screen) {
		pullAndTouch((XListView) screen.findViewById(R.id.listView));
	}

	@Test
	public void newsWithoutABannerPageRefreshAndOutliveARecreation() throws Exception {
		noBanners();
		ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class).setup();
		waitForNews(screen.get(), 10);
		screen.get().findViewById(R.id.xlistview_footer_content).performClick();
		// Two pages make 12 news; the pull refresh then reloads page 1 alone, so the list falls
		// back to 10.
		waitForNews(screen.get(), 12);
		assertEquals("2", lastRequest().param("pageIndex"));
		refresh(screen.get());
		waitForNews(screen.get(), 10);
		// The recreated activity loads its first page again.
		screen.recreate();
		waitForNews(screen.get(), 10);
	}

	@Test
	public void theCentreNewsWithoutABannerRefreshAndKeepTheirCategoryThroughARecreation() throws Exception {
		noBanners();
		ActivityController<CenterNewsActivity> screen = Robolectric.buildActivity(CenterNewsActivity.class).setup();
		waitForNews(screen.get(), 10);
		refresh(screen.get());
		waitForNews(screen.get(), 10);
		screen.get().findViewById(R.id.xiaoxigonggao_rel).performClick();
		waitForNews(screen.get(), 2);
		// Requests sent before the recreation are skipped, so only those of the new activity can
		// match.
		int before = server.requests.size();
		screen.recreate();
		// Passes once the recreated screen asks for 4005, the category chosen before it, rather
		// than the default 4001.
		waitFor(() -> {
			for (Request request : server.requests.subList(before, server.requests.size())) {
				if ("4005".equals(request.param("newstypeid"))) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void theBannerCarouselStopsWithItsList() throws Exception {
		CenterNewsActivity news = Robolectric.setupActivity(CenterNewsActivity.class);
		ListAdapter rows = waitForNews(news, 10);
		// A swipe that settles starts the carousel
		ViewPager banner = (ViewPager) news.findViewById(R.id.listView).findViewById(R.id.pager);
		// A fake drag that ends at once lets the pager settle, which starts the adapter's carousel
		// executor.
		banner.beginFakeDrag();
		banner.endFakeDrag();
		// The executor is a private field of NewsListAdapter, so it is read by reflection from the
		// first adapter.
		Field carousel = NewsListAdapter.class.getDeclaredField("scheduledExecutorService");
		carousel.setAccessible(true);
		assertFalse(((ExecutorService) carousel.get(rows)).isShutdown());
		// Another category replaces the list
		news.findViewById(R.id.xiaoxigonggao_rel).performClick();
		waitForNews(news, 2);
		// The first adapter's executor is shut down once another category has replaced the list.
		assertTrue(((ExecutorService) carousel.get(rows)).isShutdown());
	}
}

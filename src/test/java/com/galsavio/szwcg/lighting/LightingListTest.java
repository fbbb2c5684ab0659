/*
 * Tests the lighting reports list screen: tabs that each page through reports of one status, the
 * badge counting reports still to rate, item clicks that open the details screen, and the rating
 * flow that brings the user back to the done tab. Before each test logIn writes a user name into
 * the userInfo preferences. Every step that loads data goes through loaded, which idles the main
 * looper and then waits for the loading dialog to close. rows reads the adapter's items while
 * skipping the first and last positions, which hold the list's header and footer.
 */
package com.galsavio.szwcg.lighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.domin.Db_lightList;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LightingListTest extends AppTestCase {

	/**
	 * Set by open, or directly in the recreation test; every helper reads its views from it.
	 */
	private LightingListActivity activity;

	@Before
	public void logIn() {
		// commit writes synchronously, so the name is stored before any activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", "13800000001").commit();
	}

	private void open(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(LightingListActivity.class, intent).setup().get();
		loaded();
	}

	/** Runs the fragment in and waits until its page has come (the loading dialog is gone). */
	private void loaded() throws Exception {
		// Idling first lets the fragment run and show its loading dialog; without it the wait
		// could see an older, closed dialog and return before the page arrives.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private void tab(int id) throws Exception {
		activity.findViewById(id).performClick();
		loaded();
	}

	/** The event ids the list shows, in order. */
	private String rows() {
		ListView list = (ListView) activity.findViewById(R.id.listView);
		StringBuilder ids = new StringBuilder();
		// Position 0 is the header and the last position is the footer, so data rows run from 1 to
		// getCount() - 2; with 12 reports getCount() is 14.
		for (int i = 1; i < list.getCount() - 1; i++) {
			ids.append(i > 1 ? "," : "").append(((Db_lightList) list.getItemAtPosition(i)).getId());
		}
		return ids.toString();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void myReportsStandUnderTheirStatusPageByPageWithTheToRateBadge() throws Exception {
		JSONArray reports = server.list("lightReports");
		// i from 10 to 20 adds 11 copies of the first seeded report with ids ending 010 to 020,
		// each with status 1 and a later minute.
		for (int i = 10; i < 21; i++) {
			JSONObject report = JSONObject.parseObject(reports.getJSONObject(0).toJSONString());
			report.put("eventId", "ZM202402010" + i);
			report.put("eventTime", "2024-02-01 08:" + i + ":00");
			report.put("status", "1");
			reports.add(report);
		}
		open(new Intent(RuntimeEnvironment.getApplication(), LightingListActivity.class));
		assertEquals("2", text(R.id.red_tv));
		// The first page holds ten rows, newest first: the seeded report, then the copies from 020
		// down to 012, which leaves 011 and 010 for page two.
		assertEquals("ZM20240305002,ZM20240201020,ZM20240201019,ZM20240201018,ZM20240201017,"
				+ "ZM20240201016,ZM20240201015,ZM20240201014,ZM20240201013,ZM20240201012", rows());
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// Position 1 is the first data row because of the header, so this builds the row view for
		// the first report.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("暗区上报", ((TextView) row.findViewById(R.id.lightType)).getText().toString());
		assertEquals("案卷编号：ZM20240305002", ((TextView) row.findViewById(R.id.eventID)).getText().toString());
		row = list.getAdapter().getView(2, null, list);
		assertEquals("设备编号：GJ-0815", ((TextView) row.findViewById(R.id.deviceNum)).getText().toString());

		// the next page, which is the last one
		activity.findViewById(R.id.xlistview_footer_content).performClick();
		loaded();
		assertEquals("2", server.requests.get(server.requests.size() - 1).param("pageIndex"));
		assertEquals(12, list.getCount() - 2);
		assertEquals(View.GONE, activity.findViewById(R.id.xlistview_footer_content).getVisibility());

		// Each tab click swaps in that tab's fragment, which loads its own first page, so rows
		// then lists only that tab's reports.
		tab(R.id.zhengcefagui_rel);
		assertEquals("ZM20240301001", rows());
		tab(R.id.xiaoxigonggao_rel);
		assertEquals("ZM20240309005", rows());
		tab(R.id.chengguangdongtai_rel);
		assertEquals("ZM20240308004,ZM20240306003", rows());
		// The last request, made for this tab, asks for status "4".
		assertEquals("4", server.requests.get(server.requests.size() - 1).param("status"));
		list = (ListView) activity.findViewById(R.id.listView);
		// Position 2 is the second data row after the header, here the report ending 003, and the
		// click passes that tab's type on to the details screen.
		list.performItemClick(null, 2, 2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(LightingDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("ZM20240306003", details.getStringExtra("eventID"));
		assertEquals("4", details.getStringExtra("newstypeid"));
	}

	@Test
	public void ratingAFinishedReportMovesItToDoneOnce() throws Exception {
		// Opens the details of a report that waits for rating, so its rating button leads to the
		// rating screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightingDetails.class);
		intent.putExtra("eventID", "ZM20240306003");
		intent.putExtra("newstypeid", "4");
		LightingDetails details = Robolectric.buildActivity(LightingDetails.class, intent).setup().get();
		details.findViewById(R.id.pingjiaBtn).performClick();
		intent = shadowOf(details).getNextStartedActivity();
		final LightingPingJia rating = Robolectric.buildActivity(LightingPingJia.class, intent).setup().get();
		// The rating goes to the server off the main thread, so the test waits for the toast
		// before checking.
		rating.findViewById(R.id.manyi).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		JSONObject report = server.find("lightReports", "eventId", "ZM20240306003");
		// On the server the report has moved to status "3" and keeps the chosen comment.
		assertEquals("3", report.getString("status"));
		assertEquals("满意", report.getJSONObject("appraisal").getString("comment"));

		// back in my reports on the done tab, with one report left to rate
		Intent back = shadowOf(rating).getNextStartedActivity();
		assertEquals("PingJiaBack", back.getStringExtra("type"));
		open(back);
		// The done tab's underline shows, so a PingJiaBack start opens on that tab.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.zhengcefaguiLine).getVisibility());
		// The rated report now heads the done list, and the badge falls from 2 to 1.
		assertEquals("ZM20240306003,ZM20240301001", rows());
		assertEquals("1", text(R.id.red_tv));

		// the same report cannot be rated again
		ShadowToast.reset();
		// The same rating screen is used again; the server refuses because the report is no longer
		// waiting for rating, so nothing is started and the stored comment stays.
		rating.findViewById(R.id.jixunuli).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该案卷不在待评价状态", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(rating).getNextStartedActivity());
		assertEquals("满意", report.getJSONObject("appraisal").getString("comment"));
	}

	@Test
	public void theListOnItsTabOutlivesRecreation() throws Exception {
		// The controller is kept so the screen can be recreated as on a configuration change.
		ActivityController<LightingListActivity> screen = Robolectric.buildActivity(LightingListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LightingListActivity.class)).setup();
		activity = screen.get();
		loaded();
		tab(R.id.zhengcefagui_rel);
		screen.recreate();
		// After recreation each fragment the manager holds adds its newstypeid, and null entries
		// add nothing, so the string records which tab fragments exist and in what order.
		StringBuilder tabs = new StringBuilder();
		for (android.support.v4.app.Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
			tabs.append(fragment == null ? "" : fragment.getArguments().getString("newstypeid"));
		}
		// the done tab's list as it was, and the first tab's that the screen adds anew
		assertEquals("13", tabs.toString());
	}
}

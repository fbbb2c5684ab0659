/*
 * Tests the topic report form. open lists the open topics, taps the first one and waits until the
 * form has loaded that topic's setup from the test server. The tests then close the rules dialog,
 * pick the big and small types, tap cells in the problem and road grids, take photos and submit.
 * The stored report is checked for the chosen codes, the joined problem names, the road and the
 * images. Other tests cover a photo with no valid place, refusals in turn, a topic without problem
 * or road sections, closing the form while it locates, and dialogs surviving recreation.
 */
package com.galsavio.szwcg.project;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.Fragment.BasicDialogFragment;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProjectSubmittedActivityTest extends ReportTestCase {

	/** The open topics, then the form of the first one with its setup loaded. */
	private ProjectSubmittedActivity open() throws Exception {
		final ProjectSubmittedListActivity topics = Robolectric.setupActivity(ProjectSubmittedListActivity.class);
		final ListView list = (ListView) topics.findViewById(R.id.zhuanti_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The seeded data holds two open topics, and the list fills asynchronously, so its
				// count is polled.
				return list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("共享单车乱停放", ((TextView) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.project_item_tilte)).getText().toString());
		// Tapping the first topic starts the form for that topic.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final ProjectSubmittedActivity form = next(topics, ProjectSubmittedActivity.class);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The submit button gets its listener only after the topic's setup has loaded, so
				// this marks the form as ready.
				return form.findViewById(R.id.ztsbSubmit).hasOnClickListeners();
			}
		});
		return form;
	}

	/** The text of the latest message dialog, which the user then closes. */
	private static String message(FragmentActivity form, String tag) {
		// The dialog is found by its fragment tag: basicFrament holds the rules and guizeFrament
		// the wrong-place message.
		DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(tag);
		String text = ((TextView) dialog.getDialog().findViewById(R.id.basic_dialog_rolue_id)).getText().toString();
		// The dialog is closed so that later taps reach the form.
		dialog.getDialog().findViewById(R.id.dismissDialog).performClick();
		return text;
	}

	private static void tap(ProjectSubmittedActivity form, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(gridId);
		// Toggles the cell at that position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void reportsOnATopicThenShowsMyCases() throws Exception {
		signedIn(true);
		ProjectSubmittedActivity form = open();
		// The rules dialog opens at once with the first topic's guize text.
		assertEquals(server.list("topics").getJSONObject(0).getString("guize"), message(form, "basicFrament"));
		assertEquals("多媒体拍照(最少需拍摄2张图片)", ((TextView) form.findViewById(R.id.projecttv)).getText().toString());
		// The second big type and then its second small type give the codes Z02 and Z0202.
		pick(form, R.id.bigTypebtn, 1);
		pick(form, R.id.smTypebtn, 1);
		assertEquals("违规广告", ((TextView) form.findViewById(R.id.project_sigselect_id)).getText().toString());
		// Cells 0 and 2 are sent as their names, each followed by a semicolon.
		tap(form, R.id.project_wenti_id, 0);
		tap(form, R.id.project_wenti_id, 2);
		tap(form, R.id.project_daolu_id, 1);
		byte[] first = shoot(form, R.id.taking_pic_fragment, "far");
		byte[] second = shoot(form, R.id.taking_pic_fragment, "near");
		type(form, R.id.inputDescript, "店招广告牌破损");
		type(form, R.id.inputAddressDescript, "山塘街50号");
		submitted(form, R.id.ztsbSubmit);

		JSONObject report = server.list("reports").getJSONObject(0);
		assertEquals("zhuanti", report.getString("kind"));
		assertEquals("zt1", report.getString("zhuantiid"));
		assertEquals("Z02", report.getString("bigtype"));
		assertEquals("Z0202", report.getString("smalltype"));
		assertEquals("乱堆物料;乱贴广告;", report.getString("wenti"));
		assertEquals("山塘街", report.getString("road"));
		assertEquals("3", report.getString("rewardpointtypeid"));
		JSONArray images = report.getJSONArray("images");
		// The second image is sent with type 1.
		assertEquals("1", images.getJSONObject(1).getString("type"));
		assertArrayEquals(first, kept(images.getJSONObject(0).getString("imagePath")));
		assertArrayEquals(second, kept(images.getJSONObject(1).getString("imagePath")));
		assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
		Intent cases = shadowOf(form).getNextStartedActivity();
		assertEquals(EventlistWebViewList.class.getName(), cases.getComponent().getClassName());
		// The case list opens with status 1 and is told to return to the topic list.
		assertEquals("1", cases.getStringExtra("status"));
		assertEquals(ProjectSubmittedListActivity.class.getName(), cases.getStringExtra("redirectActivity"));
		assertTrue(caseList(cases).contains(report.getString("eventCode")));
	}

	@Test
	public void dropsAPhotoWithoutAPlaceAndRefusesAnIncompleteReport() throws Exception {
		// Signed in without a GPS fix, so the next photo has no valid place.
		signedIn(false);
		ProjectSubmittedActivity form = open();
		shoot(form, R.id.taking_pic_fragment, "nowhere");
		assertEquals("当前点位为错误点位，请重新拍照，获取最新的点位信息", message(form, "guizeFrament"));
		AdapterView<?> photos = (AdapterView<?>) form.findViewById(R.id.taking_pic_gridview);
		// Only the add tile is left, because the photo without a place was dropped.
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals("图片数量低于最少图片限制，请多上报几张图片", refusal(form, R.id.ztsbSubmit));
		// A fix is set now so that the next photos are kept; 3 tiles then means two photos plus
		// the add tile.
		signedIn(true);
		shoot(form, R.id.taking_pic_fragment, "far");
		shoot(form, R.id.taking_pic_fragment, "near");
		assertEquals(3, photos.getAdapter().getCount());
		// The small-type row itself refuses until a big type has been picked.
		assertEquals("请选择大类", refusal(form, R.id.smTypebtn));
		// Each submit names the first missing choice, in order: big type, small type, problem,
		// road.
		assertEquals("请选择大类", refusal(form, R.id.ztsbSubmit));
		pick(form, R.id.bigTypebtn, 0);
		assertEquals("请选择小类", refusal(form, R.id.ztsbSubmit));
		pick(form, R.id.smTypebtn, 0);
		assertEquals("请选择上报内容", refusal(form, R.id.ztsbSubmit));
		tap(form, R.id.project_wenti_id, 1);
		assertEquals("请选择道路内容", refusal(form, R.id.ztsbSubmit));
		// None of the refused submits stored a report.
		assertEquals(0, server.list("reports").size());
	}

	@Test
	public void aTopicWithoutProblemOrRoadSectionsIsReportedWithoutThem() throws Exception {
		signedIn(true);
		// Topic zt3 is marked open and then opened directly with its id and name extras, not from
		// the list.
		server.find("topics", "id", "zt3").put("open", true);
		final ProjectSubmittedActivity form = open(ProjectSubmittedActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ProjectSubmittedActivity.class).putExtra("oId", "zt3").putExtra("oName", "春节烟花爆竹禁放"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.findViewById(R.id.ztsbSubmit).hasOnClickListeners();
			}
		});
		message(form, "basicFrament");
		// This topic has no problem or road grids, so both sections are hidden.
		assertEquals(View.GONE, form.findViewById(R.id.projet_up_type_view).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.projet_up_address_view).getVisibility());
		pick(form, R.id.bigTypebtn, 0);
		pick(form, R.id.smTypebtn, 0);
		// One photo is enough to submit for this topic.
		shoot(form, R.id.taking_pic_fragment, "smoke");
		submitted(form, R.id.ztsbSubmit);
		JSONObject report = server.list("reports").getJSONObject(0);
		assertEquals("zt3", report.getString("zhuantiid"));
		// The road is sent as an empty string.
		assertEquals("", report.getString("road"));
	}

	@Test
	public void aFormClosedBeforeItsPhotoIsPlacedStopsLocating() throws Exception {
		signedIn(true);
		ProjectSubmittedActivity form = open();
		// snap leaves the main looper unrun, so the location request set off by the photo is still
		// pending.
		snap(form, R.id.taking_pic_fragment, "far");
		// opened holds the form's controller, set by the open inside open().
		opened.pause().stop().destroy();
		assertFalse(form.handlerUI.hasMessages(200));
	}

	@Test
	public void theRulesAndTheProgressComeBackAfterARotation() {
		// A bare FragmentActivity hosts the two dialogs, so only the dialogs' own state is tested.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		new BasicDialogFragment("背街小巷环境整治", "请在问题现场拍摄照片").show(host.get().getSupportFragmentManager(), "guizeFrament");
		new BlackDialogFragment("数据上报中，请稍等···", host.get()).show(host.get().getSupportFragmentManager(), "dialogFragment");
		// Idling runs the pending fragment transactions, so both dialogs are shown before the
		// recreation.
		shadowOf(getMainLooper()).idle();
		host.recreate();
		shadowOf(getMainLooper()).idle();
		// Both dialogs come back under their tags with the texts given to their constructors.
		DialogFragment progress = (DialogFragment) host.get().getSupportFragmentManager().findFragmentByTag("dialogFragment");
		assertEquals("数据上报中，请稍等···", ((TextView) progress.getDialog().findViewById(R.id.dialog_tv)).getText().toString());
		assertEquals("请在问题现场拍摄照片", message(host.get(), "guizeFrament"));
	}
}

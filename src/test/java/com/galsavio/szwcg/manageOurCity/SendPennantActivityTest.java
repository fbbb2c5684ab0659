/*
 * Drives the pennant flow from the "my cases" page to the stored report. The page's bridge opens
 * the pennant form. The form first refuses a submit with nothing entered, then takes two photos
 * and a reason and submits. The test then reads the first report the server stored and checks each
 * field, and checks that both kept images match the captured bytes in order. Last it checks the
 * toast and that the form returns to the case list with its status.
 */
package com.galsavio.szwcg.manageOurCity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.szwcg.project.ReportTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SendPennantActivityTest extends ReportTestCase {

	@Test
	public void sendsAPennantWithTwoPhotosFromMyCases() throws Exception {
		signedIn(false);
		// The status extra "3" set here is checked again on the intent the form starts after
		// submitting, so the form must carry it through.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), EventlistWebViewList.class)
				.putExtra("url", "http://city.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0")
				.putExtra("title", "我的案卷").putExtra("goBackType", "3").putExtra("status", "3");
		EventlistWebViewList cases = open(EventlistWebViewList.class, page);
		// The JSON argument holds the event id and banner flag, CS000007 and "0", which must reach
		// the stored report unchanged.
		bridge(cases, "startSendPennantActivity", "{\"isbanner\":\"0\",\"eventId\":\"CS000007\"}");
		SendPennantActivity form = next(cases, SendPennantActivity.class);
		assertEquals("送锦旗", ((TextView) form.findViewById(R.id.head_center_title_text)).getText().toString());
		// An empty submit must be refused with the reason prompt. No report may be stored by it,
		// since index 0 below must be the real submission.
		assertEquals("请输入理由!", refusal(form, R.id.confirmSubmit));
		byte[] first = shoot(form, R.id.taking_pic_fragment, "before");
		byte[] second = shoot(form, R.id.taking_pic_fragment, "after");
		type(form, R.id.inputDescript, "处理及时，路面已清理干净");
		submitted(form, R.id.confirmSubmit);

		JSONObject pennant = server.list("reports").getJSONObject(0);
		assertEquals("pennant", pennant.getString("kind"));
		assertEquals("CS000007", pennant.getString("eventId"));
		assertEquals("0", pennant.getString("isbanner"));
		assertEquals("13800000001", pennant.getString("userName"));
		assertEquals("处理及时，路面已清理干净", pennant.getString("description"));
		JSONArray images = pennant.getJSONArray("images");
		// Images are matched by position: index 0 holds the "before" shot and index 1 the "after"
		// shot.
		assertArrayEquals(first, kept(images.getJSONObject(0).getString("imagePath")));
		assertArrayEquals(second, kept(images.getJSONObject(1).getString("imagePath")));
		assertEquals("锦旗已送出，等待审核", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// After submitting, the form starts the case list again with the same status extra as the
		// page it came from.
		Intent mine = shadowOf(form).getNextStartedActivity();
		assertEquals(EventlistWebViewList.class.getName(), mine.getComponent().getClassName());
		assertEquals("3", mine.getStringExtra("status"));
	}
}

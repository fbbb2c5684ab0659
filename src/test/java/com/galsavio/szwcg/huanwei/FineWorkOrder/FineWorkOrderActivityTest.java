/*
 * Tests of the excellent work-order pager: each page shows one case with its type, description,
 * address and before and after photos, and there is one indicator dot per case. page finds a page
 * by the case number it shows. The menu item opens GoodEventActivity, and a failed request shows a
 * toast and leaves the pager empty.
 */
package com.galsavio.szwcg.huanwei.FineWorkOrder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.goodevent.GoodEventActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer.Reply;

public class FineWorkOrderActivityTest extends AppTestCase {

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The page of the pager that shows the case with that number. */
	private static View page(ViewPager pager, String eventId) {
		// Searches only the pages the pager has created as children; returns null when none shows
		// that case number.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (eventId.equals(text(pager.getChildAt(i), R.id.eventId))) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void theNewestExcellentWorkOrdersWithTheirPhotosBeforeAndAfter() throws Exception {
		FineWorkOrderActivity activity = Robolectric.setupActivity(FineWorkOrderActivity.class);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		// Waits until the adapter has both cases and the pager has created both pages, because
		// page only searches created pages.
		waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() == 2);
		View first = page(pager, "HW20240310001");
		// The type is shown as large and small category joined by " | ".
		assertEquals("环境卫生 | 暴露垃圾", text(first, R.id.eventType));
		assertEquals("绿化带内堆有大量生活垃圾", text(first, R.id.constant));
		assertEquals("姑苏区人民路与干将路路口", text(first, R.id.address));
		assertEquals(2, ((GridView) first.findViewById(R.id.imgBefore)).getAdapter().getCount());
		assertEquals(1, ((GridView) first.findViewById(R.id.imgAfter)).getAdapter().getCount());
		// One dot a case
		assertEquals(2, ((android.view.ViewGroup) activity.findViewById(R.id.indicator)).getChildCount());

		// Moves to the second case before reading its page.
		pager.setCurrentItem(1);
		View second = page(pager, "HW20240308002");
		assertEquals("人行道油污面积较大", text(second, R.id.constant));
		assertEquals(1, ((GridView) second.findViewById(R.id.imgBefore)).getAdapter().getCount());
		assertEquals(2, ((GridView) second.findViewById(R.id.imgAfter)).getAdapter().getCount());

		// Its menu leads on to all the excellent cases
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		assertEquals(GoodEventActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aServerFailureIsToldAndShowsNoCase() throws Exception {
		// The newest-cases request answers with HTTP 500.
		server.route("excellent/ExcellentNew.do", request -> Reply.status(500, new JSONObject()));
		FineWorkOrderActivity activity = Robolectric.setupActivity(FineWorkOrderActivity.class);
		waitFor(() -> "获取案卷信息失败，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the adapter holds no case.
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}

/*
 * Tests of the excellent-case list: each case row shows its type, description, place, before and
 * after photo grids and a status grid, and the pictures are fetched from the test server. served
 * collects the host and path of every request the server has seen, so the test can wait for the
 * images. Other tests check that a failed request shows a toast and no rows, and that a case with
 * no description or place shows empty text.
 */
package com.galsavio.szwcg.goodevent;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer.Reply;
import standin.BackendServer.Request;

/**
 * A tall screen lets the ListView lay out every row as a child, since row searches only children
 * that are laid out.
 */
@Config(qualifiers = "w360dp-h1200dp")
public class GoodEventActivityTest extends AppTestCase {

	/**
	 * Must be set from the activity before row is called.
	 */
	private ListView list;

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the laid-out children for the row with that case number; children that lack the id
	 * view are skipped, and null means the row is not laid out yet.
	 */
	private View row(String eventId) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row.findViewById(R.id.good_event_list_item_id) != null && eventId.equals(text(row, R.id.good_event_list_item_id))) {
				return row;
			}
		}
		return null;
	}

	private static GridView grid(View row, int id) {
		return (GridView) row.findViewById(id);
	}

	/** The pictures the stand-in has served, as host + path. */
	private Set<String> served() {
		Set<String> served = new HashSet<String>();
		// Iterates the requests while holding the server's monitor, because waitFor polls while
		// requests may still be arriving.
		synchronized (server) {
			for (Request request : server.requests) {
				served.add(request.host + request.path);
			}
		}
		return served;
	}

	@Test
	public void theCasesWithTheirPhotosBeforeAndAfterAndTheirStatus() throws Exception {
		GoodEventActivity activity = Robolectric.setupActivity(GoodEventActivity.class);
		list = (ListView) activity.findViewById(R.id.goodEventListView);
		// Waits for the second case, so the list has loaded its rows.
		waitFor(() -> row("SZ20240302002") != null);
		View first = row("SZ20240305001");
		assertEquals("市容秩序|占道经营", text(first, R.id.good_event_list_item_bsType_id));
		assertEquals("早市摊贩占用人行道", text(first, R.id.good_event_list_item_description_id));
		assertEquals("姑苏区十全街20号", text(first, R.id.good_event_list_item_location_id));
		assertEquals(2, grid(first, R.id.good_event_list_item_imageUrl_id).getCount());
		assertEquals(1, grid(first, R.id.good_event_list_item_handlerimageUrl_id).getCount());
		GridView status = grid(first, R.id.good_event_list_item_statue_id);
		assertEquals(3, status.getCount());
		// Builds the second status cell on its own to read its label, time and description.
		View sent = status.getAdapter().getView(1, null, status);
		assertEquals("派遣", text(sent, R.id.good_event_item_status_up));
		assertEquals("2024-03-05 07:40:00", text(sent, R.id.good_event_item_status_time));
		assertEquals("派至姑苏区城管中队", text(sent, R.id.good_event_item_status_desc));

		// A case with no photo after handling shows the stock picture in its place
		View second = row("SZ20240302002");
		assertEquals("公共设施|井盖破损", text(second, R.id.good_event_list_item_bsType_id));
		// One cell although the case has no photo after handling: the stock picture fills it.
		assertEquals(1, grid(second, R.id.good_event_list_item_handlerimageUrl_id).getCount());
		assertEquals(2, grid(second, R.id.good_event_list_item_statue_id).getCount());
		// Each cell shows its own picture, fetched from this machine
		waitFor(() -> served().containsAll(java.util.Arrays.asList("cityservice.example/files/ge_1.png",
				"cityservice.example/files/ge_2.png", "cityservice.example/files/ge_3.png",
				"images.cityservice.example/images/iphone/12312341234/1476619093120.jpg")));
	}

	@Test
	public void aServerFailureIsTold() throws Exception {
		// The case list request answers with HTTP 500.
		server.route("dossier/excellentworkorder.do", request -> Reply.status(500, new JSONObject()));
		GoodEventActivity activity = Robolectric.setupActivity(GoodEventActivity.class);
		waitFor(() -> "服务异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The count is 1 + 0 + 1: no case rows, and one other list item on either side of them.
		assertEquals(1 + 0 + 1, ((ListView) activity.findViewById(R.id.goodEventListView)).getCount());
	}

	@Test
	public void aCaseWithoutDescriptionOrPlaceShowsTheRest() throws Exception {
		// Its one picture is none the other tests wait for, which the image cache would keep from them
		server.route("dossier/excellentworkorder.do", request -> JSON.parseArray("[{\"eventList\": {\"eventId\": \"SZ1\","
				+ " \"eventCategoryLarge\": \"市容秩序\", \"eventCategorySmall\": \"占道经营\"}, \"imageUrls\": [],"
				+ " \"imageUrlsDeal\": [{\"imagePath\": \"http://cityservice.example/files/none.png\"}], \"rfo\": []}]"));
		GoodEventActivity activity = Robolectric.setupActivity(GoodEventActivity.class);
		list = (ListView) activity.findViewById(R.id.goodEventListView);
		waitFor(() -> row("SZ1") != null);
		assertEquals("市容秩序|占道经营", text(row("SZ1"), R.id.good_event_list_item_bsType_id));
		// Missing description and location show as empty text.
		assertEquals("", text(row("SZ1"), R.id.good_event_list_item_description_id));
		assertEquals("", text(row("SZ1"), R.id.good_event_list_item_location_id));
	}
}

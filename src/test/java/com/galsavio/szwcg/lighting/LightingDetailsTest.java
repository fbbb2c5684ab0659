/*
 * Drives the lighting report details screen under Robolectric and checks what it builds from the
 * server's answer: the type and pole fields, which rows and buttons show, and the status timeline.
 * Both tests go through open, which starts the screen with an event id and a type extra. It then
 * steps the main looper until the loading dialog is closed and the list has a laid-out child for
 * every item, so the assertions only read a settled screen.
 */
package com.galsavio.szwcg.lighting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fixed 360x780 dp screen gives the timeline room for its rows, because open waits for the
 * child count to equal the item count and a ListView only makes children for rows that fit on
 * screen.
 */
@Config(qualifiers = "w360dp-h780dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LightingDetailsTest extends AppTestCase {

	/**
	 * Returns only after the wait below succeeds; the type extra is passed as given, so null is
	 * sent as a null extra.
	 */
	private LightingDetails open(String eventID, String newstypeid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightingDetails.class);
		intent.putExtra("eventID", eventID);
		intent.putExtra("newstypeid", newstypeid);
		final LightingDetails activity = Robolectric.buildActivity(LightingDetails.class, intent).setup().get();
		final ListView timeline = (ListView) activity.findViewById(R.id.statusListView);
		// Until the answer is shown and the timeline laid out (frames need the clock to move)
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// idleFor moves the looper clock 20 ms on every poll, so delayed posts and frame
				// callbacks get to run; a plain idle would not advance time.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// Reads the most recent dialog, so this assumes the screen has shown its loading
				// dialog by the first poll.
				return !ShadowDialog.getLatestDialog().isShowing()
						&& timeline.getChildCount() == timeline.getCount();
			}
		});
		return activity;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheReportAndItsStatusTimeline() throws Exception {
		LightingDetails activity = open("ZM20240301001", "3");
		// The first recorded request is the details lookup, and it carries the event id under the
		// dossierNumber name.
		assertEquals("ZM20240301001", server.requests.get(0).param("dossierNumber"));
		assertEquals("故障报修", text(activity.getWindow().getDecorView(), R.id.type));
		assertEquals("GJ-0815", text(activity.getWindow().getDecorView(), R.id.ganhao));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ganHaoLine).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.afterTv).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pingjiaBtn).getVisibility());

		ListView timeline = (ListView) activity.findViewById(R.id.statusListView);
		// The three status steps the server holds for this event each become one laid-out row.
		assertEquals(3, timeline.getChildCount());
		assertEquals("上报", text(timeline.getChildAt(0), R.id.status));
		assertEquals("派至照明维护一队", text(timeline.getChildAt(1), R.id.content));
		assertEquals("2024-03-02 16:30:00", text(timeline.getChildAt(2), R.id.time));
		// The line runs on from every step but the last
		assertEquals(View.VISIBLE, timeline.getChildAt(1).findViewById(R.id.lineView).getVisibility());
		// The last row uses INVISIBLE rather than GONE, so its line keeps its space while not
		// being drawn.
		assertEquals(View.INVISIBLE, timeline.getChildAt(2).findViewById(R.id.lineView).getVisibility());
	}

	@Test
	public void aDarkAreaHasNoPoleRowAndAnUnknownReportShowsNothing() throws Exception {
		// A report of type "1" has no pole, so the screen drops both the pole row and the separate
		// afterTv view.
		LightingDetails activity = open("ZM20240305002", "1");
		assertEquals("暗区上报", text(activity.getWindow().getDecorView(), R.id.type));
		// Both the pole row and its divider go
		assertEquals(View.GONE, activity.findViewById(R.id.rel_ganhao).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ganHaoLine).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.afterTv).getVisibility());
		assertEquals(1, ((ListView) activity.findViewById(R.id.statusListView)).getChildCount());

		// An event id the server does not know gives an empty timeline, and with no type extra the
		// rating button shows, where type "3" hid it.
		activity = open("ZM99999999999", null);
		assertEquals(0, ((ListView) activity.findViewById(R.id.statusListView)).getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pingjiaBtn).getVisibility());
	}
}

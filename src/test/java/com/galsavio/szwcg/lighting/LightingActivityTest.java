package com.galsavio.szwcg.lighting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class LightingActivityTest extends AppTestCase {

	@Test
	public void theHubOpensScanMyReportsAndTheUnitIntroduction() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightingActivity.class);
		intent.putExtra("url", "http://cityservice.example/szcgServices/service/user/to.do");
		intent.putExtra("title", "城市照明");
		intent.putExtra("type", "main");
		LightingActivity activity = Robolectric.buildActivity(LightingActivity.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.saomaIcon).performClick();
		assertEquals(LightingSaoMaActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.head_rightTv).performClick();
		assertEquals(LightingListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.lightMore).performClick();
		assertEquals(LightingUnitIntroduction.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavio.szwcg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import standin.BackendServer;

/**
 * The start, run by the README's start command and kept out of the test run: the host's part only.
 * It starts the backend stand-in, lets Robolectric create the application and launch the manifest's
 * launcher activity as Android would, grants the permissions the app asks for as a user would, and
 * follows the welcome flow to the main screen (first run: the guide swiped to its last page; a later
 * run: the start image waited out). For each screen it prints its name and texts, and saves a PNG
 * under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static final File OUT = new File("target/start");
	/** Kept between runs, as a device keeps the app's data: its presence makes the next run a later run. */
	private static final File RAN_BEFORE = new File(OUT, "ran-before");
	private int shots;

	@Test
	public void start() throws Exception {
		BackendServer.start();
		OUT.mkdirs();
		for (File old : OUT.listFiles()) {
			if (old.getName().endsWith(".png")) {
				old.delete();
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		boolean later = RAN_BEFORE.exists();
		if (later) {
			// What the first run's guide stored on the device.
			app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putBoolean("isFrist", false).commit();
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
		if (asked != null) {
			int[] granted = new int[asked.requestedPermissions.length];
			shadowOf(app).grantPermissions(asked.requestedPermissions);
			for (int i = 0; i < granted.length; i++) {
				granted[i] = PackageManager.PERMISSION_GRANTED;
			}
			welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		}
		settle(300);
		show(welcome);
		if (!later) {
			ViewPager guide = (ViewPager) welcome.findViewById(R.id.viewPager);
			for (int page = 1; page < guide.getAdapter().getCount(); page++) {
				guide.setCurrentItem(page, false);
				settle(100);
			}
			show(welcome);
		}
		settle(1000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		settle(3000);
		show(main);
		RAN_BEFORE.createNewFile();
	}

	/** Lets the app's clock and its network answers run for that long. */
	private static void settle(long millis) throws InterruptedException {
		for (long waited = 0; waited < millis; waited += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(OUT, (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		collectTexts(root, texts);
		System.out.println("Screen: " + activity.getClass().getName() + "  (" + png + ")");
		System.out.println("  texts: " + texts);
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

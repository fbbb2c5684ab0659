/*
 * Saves bill pages as pictures from two web-view screens, then checks the local picture list, the
 * picture viewer and sharing. Two shadows make this work under Robolectric. ShadowPageWebView
 * gives WebView a real size and a drawable page 900 px high, and ShadowShareAction records every
 * target link passed to ShareAction. saveBill() stores a user, opens a bill screen with the extras
 * the bills screen would send, taps save and waits for the server's new image entry and the
 * success toast; show() opens a list row's picture. Pictures are looked for in the folder that
 * folder() names on external storage.
 */
package com.galsavio.szwcg.imagelist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.WebView.ScreenshotsWebView;
import com.umeng.socialize.ShareAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * A fixed screen size gives the WebView a known width, the share package is instrumented so its
 * class can be shadowed, and native graphics make Canvas and Picture draw real pixels.
 */
@Config(qualifiers = "w360dp-h640dp", shadows = { BillImagesTest.ShadowPageWebView.class,
		BillImagesTest.ShadowShareAction.class }, instrumentedPackages = "com.umeng.socialize")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BillImagesTest extends AppTestCase {

	/** Robolectric's WebView has no engine: this one takes its parent's size and draws a page 900 px high. */
	@Implements(WebView.class)
	public static class ShadowPageWebView extends ShadowWebView {
		@RealObject
		WebView real;

		@Implementation
		protected void onMeasure(int widthSpec, int heightSpec) {
			// setMeasuredDimension is protected on View, hence the reflective call; the spec sizes
			// are taken as they are, whatever their mode.
			ReflectionHelpers.callInstanceMethod(View.class, real, "setMeasuredDimension",
					ClassParameter.from(int.class, View.MeasureSpec.getSize(widthSpec)),
					ClassParameter.from(int.class, View.MeasureSpec.getSize(heightSpec)));
		}

		@Implementation
		protected boolean setFrame(int left, int top, int right, int bottom) {
			// @Direct reaches View's own setFrame past the shadow, so layout sets real bounds and
			// getWidth returns the laid-out width.
			return reflector(ViewReflector.class, real).setFrame(left, top, right, bottom);
		}

		@Implementation
		protected int getContentHeight() {
			return 900;
		}

		@Implementation
		protected float getScale() {
			// With scale 1 the page's pixel height equals the 900 content height, so a full-page
			// capture is 900 px tall.
			return 1f;
		}

		@Implementation
		protected void onDraw(Canvas canvas) {
			// One solid colour, so a saved picture has real content to compare.
			canvas.drawColor(Color.rgb(30, 127, 216));
		}

		@Implementation
		protected Picture capturePicture() {
			Picture picture = new Picture();
			// Records at the view's width and the full content height, so the capture covers the
			// whole page rather than the visible frame.
			onDraw(picture.beginRecording(real.getWidth(), getContentHeight()));
			picture.endRecording();
			return picture;
		}
	}

	@ForType(View.class)
	interface ViewReflector {
		@Direct
		boolean setFrame(int left, int top, int right, int bottom);
	}

	/** The share stand-in sends nothing: this keeps the links it is given. */
	@Implements(ShareAction.class)
	public static class ShadowShareAction {
		/**
		 * Static, so links outlive a single test; the sharing test clears the list before it
		 * counts.
		 */
		static final List<String> links = new ArrayList<String>();
		@RealObject
		ShareAction real;

		@Implementation
		protected ShareAction withTargetUrl(String targetUrl) {
			links.add(targetUrl);
			// Returns the real object so the share builder's chained calls carry on.
			return real;
		}
	}

	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "SZECGDownloads/images");
	}

	/** Opens a bill of 张三 as InterestBillsActivity does (on screen, in a new second) and saves it. */
	private Activity saveBill(Class<? extends Activity> screen, int index) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the screen sees the user name when it starts.
		app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("userName", "13800000001").commit();
		// The screens save to external storage only when it reports as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two saves in the same second would get the same picture name; the pause keeps each
		// save's name distinct.
		Thread.sleep(1000); // the picture is named by the second
		// The server's bills list is zero-based while index starts at 1: index 1 takes entry 0.
		JSONObject bill = (JSONObject) server.list("bills").get(index - 1);
		// isbanner is index plus one: the monthly bill at index 1 goes with "2", as the bills
		// screen sends it.
		Intent intent = new Intent(app, screen).putExtra("url", bill.getString("url")).putExtra("title", "我的账单")
				.putExtra("method", "GET").putExtra("data_user", "{\"index\":" + index + "}")
				.putExtra("userName", "13800000001").putExtra("isbanner", String.valueOf(index + 1));
		Activity page = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs the work posted to the main looper so the page has finished loading before save is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		// The count before saving; the wait succeeds only when exactly one image entry has been
		// added.
		final int kept = server.list("billImages").size();
		page.findViewById(R.id.head_rightTv).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.list("billImages").size() == kept + 1 && "账单上传成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return page;
	}

	/** Taps the row of the list and opens the picture it starts. */
	private BillImageshowActivity show(BillImageListActivity list, int row) {
		((ListView) list.findViewById(R.id.lv_show_path)).getChildAt(row).performClick();
		Intent shown = shadowOf(list).getNextStartedActivity();
		// Builds the viewer from the very intent the list row started.
		return Robolectric.buildActivity(BillImageshowActivity.class, shown).setup().get();
	}

	@Test
	public void billPagesSavedFromBothWebViewsAreListedAndShown() throws Exception {
		Activity month = saveBill(ScreenshotsWebView.class, 1);
		saveBill(CommonWebViewNoJSBack.class, 2);
		// One picture file per save, two in all.
		assertEquals(2, folder().list().length);
		for (Object image : server.list("billImages")) {
			assertTrue(new File(folder(), ((JSONObject) image).getString("name")).isFile());
		}

		// The bill page's "本地账单" link lists both pictures; a row shows its picture.
		Object bridge = shadowOf((WebView) month.findViewById(R.id.save_screenshots_webview_id)).getJavascriptInterface("goBack");
		// Calls the page's JavaScript bridge as the page's link would, by reflection, since its
		// class is not visible here.
		bridge.getClass().getMethod("startBillImageListActivity").invoke(bridge);
		Intent listed = shadowOf(month).getNextStartedActivity();
		BillImageListActivity list = Robolectric.buildActivity(BillImageListActivity.class, listed).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView rows = (ListView) list.findViewById(R.id.lv_show_path);
		assertEquals(2, rows.getAdapter().getCount());
		for (int row = 0; row < 2; row++) {
			BillImageshowActivity shown = show(list, row);
			String picture = shadowOf((WebView) shown.findViewById(R.id.activity_bd_webview)).getLastLoadedUrl();
			// Each row shows a file URL inside the picture folder whose name ends in shot.jpg.
			assertTrue(picture, picture.startsWith("file://" + folder().getAbsolutePath() + "/") && picture.endsWith("shot.jpg"));
		}
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads the whole body in 8 KB chunks; the loop ends when read returns -1 at the end of
		// the stream.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	public void aSharedBillLinksToTheCopyTheServerKeeps() throws Exception {
		saveBill(ScreenshotsWebView.class, 1);
		saveBill(ScreenshotsWebView.class, 2);
		ShadowShareAction.links.clear();
		BillImageListActivity list = Robolectric.setupActivity(BillImageListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// Each row shares through a different platform button: row 0 the first, row 1 the second.
		int[] platforms = { R.id.re_qq, R.id.rel_weixin };
		for (int row = 0; row < 2; row++) {
			BillImageshowActivity shown = show(list, row);
			shown.findViewById(R.id.head_rightTv).performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(platforms[row]).performClick();
			// A final copy for the anonymous class; the wait ends when the row's link has arrived,
			// making the list one entry longer.
			final int shared = row + 1;
			waitFor(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowShareAction.links.size() == shared && "分享成功".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			String link = ShadowShareAction.links.get(row);
			// The text after the last slash is the picture's name, which is also the local file
			// name.
			String name = link.substring(link.lastIndexOf('/') + 1);
			assertTrue(link, link.startsWith("http://cityservice.example/images/HD/13800000001/"));
			// The copy the server holds must equal the local picture byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(folder(), name).toPath()), fetch(link));
		}
	}

	@Test
	public void aFileWithoutExtensionInTheFolderIsNotListed() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder().mkdirs();
		// A file whose name has no extension; the list must show nothing for it.
		new File(folder(), "README").createNewFile();
		BillImageListActivity list = Robolectric.setupActivity(BillImageListActivity.class);
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_show_path)).getAdapter().getCount());
	}
}

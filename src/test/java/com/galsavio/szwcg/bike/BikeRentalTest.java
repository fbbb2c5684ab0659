/*
 * Robolectric tests of the bike flow: the bike page's JavaScript entry hands a bike account to the
 * mode screen, and a scanned bike code is rented through the rental page against the test server.
 * ShadowPostingWebView records what the page posts, and fetch replays that request to see the
 * reply. scan feeds a code to the capture screen and opens the rental screen it starts. rent then
 * plays the page's part: it runs rendcar, posts RendCar.do and reports success or failure back to
 * the screen. The second test shows that a bike already rented is refused to another user, who can
 * then rent a free bike.
 */
package com.galsavio.szwcg.bike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.szwcg.AppTestCase;
import com.galsavio.szwcg.R;
import com.obsessive.zbar.CaptureActivity;
import com.zbar.lib.camera.StandInCamera;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Native graphics plus the posting shadow, so every WebView built in these tests keeps its last
 * postUrl.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BikeRentalTest.ShadowPostingWebView.class)
public class BikeRentalTest extends AppTestCase {

	/** Robolectric's WebView keeps no record of postUrl: this one does. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * Last URL and body passed to postUrl; both stay null until the page posts, and each post
		 * overwrites them.
		 */
		String postedUrl;
		String postedBody;

		@Implementation
		protected void postUrl(String url, byte[] postData) {
			postedUrl = url;
			// The bytes are decoded with the platform default charset, not a fixed one.
			postedBody = new String(postData);
		}
	}

	/**
	 * Runs after every test, pass or fail, so the camera set up by scan does not carry into the
	 * next test.
	 */
	@After
	public void putCameraAway() {
		StandInCamera.putAway();
	}

	/**
	 * Signs a user in by writing userInfo: the phone is the user name and the bike token is "tk"
	 * plus the name, so "13800000001" gets "tk13800000001", which rent later checks against
	 * rendcar's data.
	 */
	private static void signIn(String userName) {
		// commit writes synchronously, so an activity created right after this reads the new
		// values.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("userName", userName).putString("phone", userName).putString("biketoken", "tk" + userName).commit();
	}

	/** What the WebView would get from the stand-in for this request. */
	private static String fetch(String url, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST with the form as its body.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setDoOutput(true);
		// The body must be written before getInputStream, which sends the request and waits for
		// the reply.
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		InputStream in = http.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		// Reads the reply to its end and decodes it as UTF-8.
		return out.toString("UTF-8");
	}

	@Test
	public void theBikePageGivesABikeAccountToTheModeScreen() throws Exception {
		signIn("13800000002");
		// Clears the user's bike token on the server; the page's reply must then carry the account
		// the server holds afterwards, which is checked below.
		server.find("users", "userName", "13800000002").put("biketoken", "");
		Intent open = new Intent().putExtra("url", "http://cityservice.example/szcgServices/service/bike/iosbikepage.do")
				.putExtra("title", "公共自行车").putExtra("type", "main");
		// setup runs create, start and resume; during these the page posts its URL, and the shadow
		// captures that post.
		BikeWebView page = Robolectric.buildActivity(BikeWebView.class, open).setup().get();
		ShadowPostingWebView web = Shadow.extract(page.findViewById(R.id.ccwebview));
		// Replays the captured post to get the HTML the WebView would show.
		String html = fetch(web.postedUrl, web.postedBody);

		// the page's 租车 button: goBack.BikeEntry with the bike account the stand-in opened for the user
		Matcher entry = Pattern.compile("goBack\\.BikeEntry\\('(\\w+)'\\)").matcher(html);
		// The whole HTML is the failure message, so a failed match shows what the page actually
		// returned.
		assertTrue(html, entry.find() && html.contains("function rendcar(str)"));
		// The token in the button must be the one the server now stores for this user.
		assertEquals(server.find("users", "userName", "13800000002").getString("biketoken"), entry.group(1));
		// Gets the object registered as the "goBack" JavaScript interface and calls BikeEntry by
		// reflection, as the page's button would.
		Object bridge = shadowOf((WebView) page.findViewById(R.id.ccwebview)).getJavascriptInterface("goBack");
		bridge.getClass().getMethod("BikeEntry", String.class).invoke(bridge, entry.group(1));
		assertEquals(BikeModelActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// the mode screen scans with that account
		BikeModelActivity modes = Robolectric.setupActivity(BikeModelActivity.class);
		// Submitting on the mode screen starts the scanner, whose intent must carry the same
		// account as strtoken.
		modes.findViewById(R.id.bikeSubmit).performClick();
		assertEquals(entry.group(1), shadowOf(modes).getNextStartedActivity().getStringExtra("strtoken"));
	}

	/** The scanner reads the bike's code and opens the rental screen. */
	private BikeSaoMaWebViewActivity scan(CaptureActivity scanner, String code) throws Exception {
		// Points the camera at the code, then shows the scanner's surface so that scanning starts.
		StandInCamera.pointAt(code);
		StandInCamera.showSurface(scanner);
		// Decoding is asynchronous, so the test polls until the scanner has started an activity.
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent rental = shadowOf(scanner).getNextStartedActivity();
		assertEquals(code, rental.getStringExtra("code"));
		// The rental screen is built from the scanner's own intent, so it sees exactly the extras
		// the scanner passed.
		return Robolectric.buildActivity(BikeSaoMaWebViewActivity.class, rental).setup().get();
	}

	/**
	 * The rental page loads; the screen hands it the rental (rendcar), and the page does what its
	 * rendcar does (RendCar.do, then a success or failure URL), which the screen watches for.
	 */
	private Intent rent(BikeSaoMaWebViewActivity screen, String userName, String code) throws Exception {
		WebView web = (WebView) screen.findViewById(R.id.ccwebview);
		ShadowWebView shadow = shadowOf(web);
		// Loading the rental screen must leave the bike host's page as the last URL loaded.
		String page = shadow.getLastLoadedUrl();
		assertEquals("http://bike.city-service.example/szcgServices/service/bike/iosbikepage.do", page);
		// Robolectric loads no page, so onPageFinished is called by hand; the screen answers by
		// loading a javascript:rendcar call.
		shadow.getWebViewClient().onPageFinished(web, page);
		String call = shadow.getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:rendcar(\""));
		// "javascript:rendcar(" is 19 characters, so the substring drops it and the closing ")",
		// leaving a JSON string literal. JSON.parse unquotes it and parseObject reads the rental:
		// javascript:rendcar("{\"code\":\"X\"}") becomes "{\"code\":\"X\"}" and then {code: X}.
		JSONObject rental = JSON.parseObject((String) JSON.parse(call.substring(19, call.length() - 1)));
		assertEquals(userName, rental.getString("userName"));
		assertEquals(code, rental.getString("code"));
		assertEquals("tk" + userName, rental.getString("token"));

		// Builds the form the page's rendcar would post, with each value URL-encoded; the trailing
		// '&' is left in place.
		StringBuilder form = new StringBuilder();
		for (String key : new String[] { "userName", "code", "token", "phone" }) {
			form.append(key).append('=').append(URLEncoder.encode(rental.getString(key), "UTF-8")).append('&');
		}
		// RendCar.do is posted on the same host and path as the page.
		JSONObject answer = JSON.parseObject(fetch(page.replace("iosbikepage.do", "RendCar.do"), form.toString()));
		// Only a reply code of exactly "200" leads to the success URL; any other code, or none,
		// leads to the failure URL.
		String next = page + "?rent=" + ("200".equals(answer.getString("code")) ? "success" : "failure");
		// The screen must intercept the result URL; the activity it starts is what rent returns.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, next));
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void scanningABikeRentsItToOneUserAtATime() throws Exception {
		signIn("13800000001");
		// Scanner intent for a bike scan, carrying the first user's token.
		Intent bike = new Intent().putExtra("type", "bike").putExtra("strtoken", "tk13800000001").putExtra("bikeType", "0");
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, bike).setup().get();
		Intent back = rent(scan(scanner, "SZ-BIKE-20818"), "13800000001", "SZ-BIKE-20818");
		assertEquals(BikeWebView.class.getName(), back.getComponent().getClassName());
		assertEquals("公共自行车", back.getStringExtra("title"));
		// The server now records the first user as the renter of that bike.
		assertEquals("13800000001", server.find("bikeRentals", "code", "SZ-BIKE-20818").getString("userName"));

		// another user scans the same bike: refused, and scans again for a free one
		signIn("13800000002");
		// Reuses the same Intent, putting in the second user's token in place of the first.
		scanner = Robolectric.buildActivity(CaptureActivity.class, bike.putExtra("strtoken", "tk13800000002")).setup().get();
		Intent again = rent(scan(scanner, "SZ-BIKE-20818"), "13800000002", "SZ-BIKE-20818");
		// A refusal sends the user to BikeSaoMaActivity to scan again, not back to the bike page.
		assertEquals(BikeSaoMaActivity.class.getName(), again.getComponent().getClassName());
		// The refused attempt leaves the first user's rental as it was.
		assertEquals("13800000001", server.find("bikeRentals", "code", "SZ-BIKE-20818").getString("userName"));
		BikeSaoMaActivity rescan = Robolectric.buildActivity(BikeSaoMaActivity.class, again).setup().get();
		// The rescan screen is titled 扫码租车.
		assertEquals("扫码租车", ((android.widget.TextView) rescan.findViewById(R.id.head_center_title_text)).getText().toString());
		back = rent(scan(rescan, "SZ-BIKE-30562"), "13800000002", "SZ-BIKE-30562");
		assertEquals(BikeWebView.class.getName(), back.getComponent().getClassName());
		assertEquals("13800000002", server.find("bikeRentals", "code", "SZ-BIKE-30562").getString("userName"));
		// Two rentals in all: the refused attempt added no record.
		assertEquals(2, server.list("bikeRentals").size());
	}
}

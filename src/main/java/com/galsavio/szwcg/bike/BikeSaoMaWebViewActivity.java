/*
 * Shows a bike rental web page in a WebView and passes it a JSON payload built from the intent's
 * code and the user data saved in the "userInfo" preferences, by calling the page's rendcar
 * JavaScript function once the page finishes loading. Page navigations whose URL contains
 * "success" or "failure" are caught and open other activities instead. A load error sets isNetWork
 * to false and shows a bundled error page. From then on, the back key and the header back button
 * simply finish the activity.
 */
package com.galsavio.szwcg.bike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码租车
 */
public class BikeSaoMaWebViewActivity extends SZWCGCommonActivity {
	/**
	 * The progress bar is added as a child of this WebView, so it is drawn over the page content.
	 */
	private WebView webview;
	private ProgressBar progressbar;
	private String url = "";
	/**
	 * Starts true and is set to false by the first load error; after that, both back handlers skip
	 * the history logic.
	 */
	private boolean isNetWork = true;
	private Handler handler = new Handler();
	private long timeout = 15 * 1000;
	// 自行车code
	private String code = "";
	// 获取的token
	private String strtoken = "";
	/**
	 * JSON text built once in onCreate and sent to the page each time the bike page finishes
	 * loading.
	 */
	String rendJson;
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.ccweb);
		// The code arrives from the caller's intent and is copied into the payload;
		// Sys.isCheckNull is applied to both extras before they are stored.
		code = Sys.isCheckNull(getIntent().getStringExtra("code"));
		strtoken = Sys.isCheckNull(getIntent().getStringExtra("strtoken"));
		webview = (WebView) findViewById(R.id.ccwebview);
		isNetWork = true;
		// The horizontal bar is placed with AbsoluteLayout params at the top-left corner, full
		// width and 20 pixels high.
		progressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 20, 0, 0));
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		ws.setAppCacheEnabled(false);// 是否使用缓存
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		webview.addView(progressbar);
		// On API 19 and above, images load automatically and the HTTP cache is bypassed; below
		// that, automatic image loading is turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}
		webview.setWebChromeClient(new WebChromeClient());
		webview.setWebViewClient(new mywebviewclient());
		// The page loads before the payload is built below, but rendcar is only called from
		// onPageFinished. By the time it runs, rendJson has been set.
		webview.loadUrl("http://bike.city-service.example/szcgServices/service/bike/iosbikepage.do");
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String username = sp.getString("userName", "");
		// This replaces the token read from the intent with the stored biketoken, so the payload
		// always carries the stored value.
		strtoken = sp.getString("biketoken", "");
		String phone = sp.getString("phone", "");
		JSONObject rendObject = new JSONObject();
		try {
			rendObject.put("userName", username);
			rendObject.put("code", code);
			rendObject.put("token", strtoken);
			rendObject.put("phone", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Example: for code "A1", the text contains "code":"A1" along with userName, token and
		// phone, each defaulting to "" when nothing is stored.
		rendJson = rendObject.toString();

		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the network is fine and the WebView has history, this opens the bike page
				// in BikeWebView instead of stepping back; in every other case it closes this
				// activity.
				if (isNetWork) {
					if (webview.canGoBack()) {
						Intent intent = new Intent();
						intent.putExtra("url",
								"http://bike.city-service.example/szcgServices/service/bike/iosbikepage.do");
						intent.putExtra("title", "公共自行车");
						intent.setClass(BikeSaoMaWebViewActivity.this,
								BikeWebView.class);
						startActivity(intent);
					} else {
						finish();
					}
				} else {
					finish();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns false for a null context, and also when there is no active network.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}

	public class mywebviewclient extends WebViewClient {
		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = true;
			if (url.contains("success")) {
				Intent intent = new Intent();
				intent.putExtra("url",
						"http://bike.city-service.example/szcgServices/service/bike/iosbikepage.do");
				intent.putExtra("title", "公共自行车");
				intent.setClass(BikeSaoMaWebViewActivity.this,
						BikeWebView.class);
				startActivity(intent);
			} else if (url.contains("failure")) {
				Intent intent = new Intent();
				intent.putExtra("url",
						"http://bike.city-service.example/szcgServices/service/bike/iosbikepage.do");
				intent.putExtra("title", "扫码租车");
				intent.setClass(BikeSaoMaWebViewActivity.this,
						BikeSaoMaActivity.class);
				startActivity(intent);
			} else {
				handled = false;
			}
			return handled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {// 页面加载完成函数
			super.onPageFinished(view, url);
			// The rendcar function only exists once this page has loaded, so the call is made from
			// here and only for URLs containing "iosbikepage.do".
			if (url.contains("iosbikepage.do")) {// 页面的rendcar加载完才能调用
				Sys.showToast("调用租车");
				// JSONObject.quote turns the JSON text into an escaped JavaScript string literal,
				// so rendcar receives a string rather than an object; for example, {"code":"A1"}
				// is passed as "{\"code\":\"A1\"}".
				view.loadUrl("javascript:rendcar(" + JSONObject.quote(rendJson) + ")");
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {// 页面资源

			super.onLoadResource(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Once this flag is cleared, the back handlers finish the activity instead of
			// navigating inside the error page.
			isNetWork = false;
			view.loadUrl("file:///android_asset/errorPage.html");
		}

	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {// 载入进度改变而触发
			// Hides the bar at 100; otherwise it shows the bar again if it was hidden and updates
			// its value.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		public void onReceivedTitle(WebView view, String title) {

			super.onReceivedTitle(view, title);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Grants geolocation to every origin that asks; the false argument means the grant is
			// not remembered.
			callback.invoke(origin, true, false);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled; key repeats and other keys fall through to the
		// final return.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isNetWork) {
				if (webview.canGoBack()) {
					WebBackForwardList backForwardList = webview
							.copyBackForwardList();
					// A negative offset equal to the current history index jumps to the first
					// history entry; for example, index 3 gives goBackOrForward(-3), which lands
					// on entry 0.
					int steps = 0 - backForwardList.getCurrentIndex();
					webview.goBackOrForward(steps);
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
		return false;
	}

	private void initJsonHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				hideProgress();
				if (isExist()) {
					webview.loadUrl("javascript:rendcar()");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				hideProgress();
			}
		};
	}

	AsyncHttpResponseHandler responsehandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String content) {
			hideProgress();
			SharedPreferences sp = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			String username = sp.getString("userName", "");
			String params = "{'userName':'" + username + "','code':'" + code + "','token':'" + strtoken
					+ "'";
			webview.loadUrl("javascript:rendcar(" + JSONObject.quote(params) + ")");
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			try {
				new JSONObject(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

}

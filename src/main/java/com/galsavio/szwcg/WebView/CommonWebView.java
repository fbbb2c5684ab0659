/*
 * Hosts a web page in an activity. onCreate reads the url, the title and the stored user name. It
 * then lets the overridable initContentView set the layout and webView, and initWebView configures
 * the settings. initWebView also registers the object from getJavaScriptImpl under the name
 * "goBack", builds user, client, device and extra parameters, and loads the url by GET or POST.
 * The header back button and the back key either ask the page to run its own goback() or call
 * closeWeb(). Subclasses change the layout, the closing step, the JS interface and the extra
 * parameters through the protected hooks.
 */
package com.galsavio.szwcg.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;

import java.util.Iterator;
import java.util.Set;

/**
 * 通用网页：加载url（默认POST用户参数，method为GET时GET），
 * 页面通过goBack接口调用客户端，页面内的返回交给页面的goback()处理
 */
public class CommonWebView extends SZWCGCommonActivity {
	protected WebView webView;
	private ProgressBar progressbar;
	private String url;
	private String title;
	private String userName;
	/**
	 * Starts true and is set false by any load error; nothing sets it back. After an error, back
	 * therefore closes the activity even if later pages load.
	 */
	private boolean isNetWork = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		userName = getSharedPreferences("userInfo", MODE_PRIVATE).getString(
				"userName", "");
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		headTitle.setText(title);
		// initContentView must run before initWebView, which uses the webView field that
		// initContentView assigns.
		initContentView();
		initWebView();
	}

	/**
	 * 设置页面布局并取得WebView
	 */
	protected void initContentView() {
		baseSetContentView(R.layout.common_webview);
		webView = (WebView) findViewById(R.id.common_webview);
	}

	/**
	 * 供页面调用的接口
	 */
	protected Object getJavaScriptImpl() {
		// Called once from initWebView. Subclasses return a subclass of BackJavaScriptImpl to
		// expose more methods under the same "goBack" name.
		return new BackJavaScriptImpl();
	}

	/**
	 * 页面不能再返回时关闭
	 */
	protected void closeWeb() {
		// Default close; subclasses override it to open another activity before finishing.
		finish();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		progressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 20, 0, 0));
		// WebView extends AbsoluteLayout, so these params place the 20 px bar at the top-left
		// inside the page area.
		webView.addView(progressbar);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 启用JS脚本
		webSettings.setDomStorageEnabled(true);// 启用DOM存储
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true); // 启用地理定位
		webSettings.setGeolocationDatabasePath(this.getApplicationContext()
				.getDir("database", MODE_PRIVATE).getPath());
		// 不使用缓存，从网络获取资源
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 处理返回的逻辑
		webView.addJavascriptInterface(getJavaScriptImpl(), "goBack");

		/*
		 * 添加请求参数
		 */
		TelephonyManager tm = (TelephonyManager) SZWCG_Application
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		String deviceid = UrlUnit.IsCheckNull(tm.getDeviceId());
		// Every pair ends with "&", so pairs appended later need no separator check. For user "u1"
		// and client "x", the buffer begins
		// "userName=u1&type=2&client=x&deviceId=…&appOrWeixin=0&".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("userName=" + userName + "&");
		stringBuffer.append("type=" + "2" + "&");
		String client = UrlUnit.GetClient(url);
		stringBuffer.append("client=" + client + "&");
		stringBuffer.append("deviceId=" + deviceid + "&");
		stringBuffer.append("appOrWeixin=" + "0" + "&");
		// getUserData runs before webviewStart so that data_user and subclass parameters are part
		// of the first request.
		this.getUserData(stringBuffer);
		this.webviewStart(stringBuffer);
		head_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when no error has occurred and the WebView has history is the page asked to
				// go back through its own goback() function; post() queues that call on the view.
				// Otherwise closeWeb() runs.
				if (isNetWork && webView.canGoBack()) {
					// 页面内的返回由页面处理
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("javascript:goback()");
						}
					});
				} else {
					closeWeb();
				}
			}
		});
	}

	private void webviewStart(StringBuffer stringBuffer) {
		// Only the exact extra "GET" selects GET; null or any other value posts. With GET, the
		// whole buffer, trailing "&" included, follows "?", as in url + "?userName=u1&type=2&…&".
		String method = getIntent().getStringExtra("method");
		if ("GET".equals(method)) {
			webView.loadUrl(url + "?" + stringBuffer.toString());
		} else {
			// The body is the same text as the GET query, encoded with the platform default
			// charset.
			byte[] postData = new String(stringBuffer).getBytes();
			webView.postUrl(url, postData);
		}
	}

	/**
	 * data_user中的参数加到请求参数后
	 */
	protected void getUserData(StringBuffer stringBuffer) {
		// data_user is a JSON object string, and each key becomes a "key=value&" pair. For
		// example, {"a":"1","b":"2"} appends "a=1&b=2&" in keySet iteration order. Nothing is
		// added when Sys.isNotNull rejects the extra.
		String dataUser = getIntent().getStringExtra("data_user");
		if (Sys.isNotNull(dataUser)) {
			JSONObject jsonObj = JSONObject.parseObject(dataUser);
			Set<String> keys = jsonObj.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				stringBuffer.append(key + "=" + jsonObj.getString(key) + "&");
			}
		}
	}

	/*
	 * 点击返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			head_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 进度条
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. Any lower value shows it again if it was hidden and sets its
			// level, so the next page load brings the bar back.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE)
					progressbar.setVisibility(View.VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Sys.askGeolocation receives the origin and callback; the super call also runs
			// afterwards.
			Sys.askGeolocation(CommonWebView.this, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			// Any url that contains "tel:" anywhere is taken over. The number is the text after
			// the last colon, so "tel:12345" dials "12345", and the dialer opens instead of the
			// WebView loading the url.
			if (url.contains("tel:")) {
				int index = url.lastIndexOf(":");
				String mobile = url.substring(index + 1);
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + mobile));
				startActivity(intent);
				handled = true;
			} else {
				// Every other url gets the default WebViewClient decision.
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Clearing the flag makes back close the activity instead of calling goback() on the
			// local error page.
			isNetWork = false;
			// 加载底层网络错误的页面
			view.loadUrl("file:///android_asset/errorPage.html");
		}
	}

	/**
	 * 供js调用的类，注册名为goBack
	 */
	public class BackJavaScriptImpl {

		// 返回主页
		@JavascriptInterface
		public void BackToCenterActivity() {
			// Opens the main activity without finishing this one.
			Intent intent = new Intent();
			intent.setClass(CommonWebView.this, CenteractivityNew.class);
			startActivity(intent);
		}

		// 关闭页面
		@JavascriptInterface
		public void finishWeb() {
			// Lets the page close the activity directly, skipping closeWeb() and any override of
			// it.
			finish();
		}
	}
}

/*
 * Shows an interactive web page inside a WebView under a four-tab bottom bar, posting the stored
 * user name to a server page when the screen is created. onCreate sets the layout, builds the
 * bottom bar with tab 2 highlighted, then configures the WebView, attaches the progress and
 * navigation clients and the "goBack" JavaScript bridge, and posts the request. The isNetWork flag
 * links the header back handler and MyWebViewClient: a load error clears it and shows a local
 * error page, and after that back always opens CenteractivityNew. Tab taps and the bridge methods
 * start other activities, and the logout bridge call blanks the stored credentials first.
 */
package com.galsavio.szwcg.mian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.tool.Sys;

/**
 * Inherits baseSetContentView, headTitle and head_back from the app's common activity, and acts as
 * the click listener for the four bottom-tab layouts.
 */
public class CenterActivityActivity extends SZWCGCommonActivity implements
		View.OnClickListener {

	/**
	 * Added as a child of the WebView in initWebView. WebChromeClient shows it while a page loads
	 * and hides it at 100 percent.
	 */
	private ProgressBar progressbar;
	private WebView webView;

	/**
	 * Starts true and is set to false only in onReceivedError. Nothing here sets it back to true,
	 * so after one load error back always leaves for CenteractivityNew.
	 */
	private boolean isNetWork = true;

	private TextView main_img, news_img, activity_img, myInfo_img;
	private TextView main_tv, new_tv, activity_tv, myInfo_tv;
	private RelativeLayout main_rel, new_rel, activity_rel, myInfo_rel;

	/**
	 * Index (0 to 3) of the last tab passed to setTab.
	 */
	private int pageType = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initBottomViews and initWebView, because both look up their views by id
		// in this layout.
		baseSetContentView(R.layout.center_webview);
		headTitle.setText("市民互动");
		initBottomViews();

		//初始化互动的webView容器
		initWebView();

	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		webView = (WebView) findViewById(R.id.common_webview);
		//设置WebViewClient
		progressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		// WebView extends AbsoluteLayout, so these params (full width, 20 px high, at x=0, y=0)
		// draw the bar as a strip across the top of the page.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT,
				20, 0, 0));
		webView.addView(progressbar);
		webView.setWebViewClient(new MyWebViewClient());
		// 加载进度条和图标
		webView.setWebChromeClient(new WebChromeClient());
		// 设置WebView属性，能够执行Javascript脚本
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);// 开启DOM存储
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);

		// Geolocation permission data goes in an app-private directory named "database", which
		// setGeolocationDatabasePath needs once setGeolocationEnabled is on.
		String dir = this.getApplicationContext()
				.getDir("database", MODE_PRIVATE).getPath();
		webView.getSettings().setGeolocationDatabasePath(dir);
		// Every load skips the cache and goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDisplayZoomControls(false);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 取消滚动条白边效果
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 滚动条
		// The page reaches the bridge as the JavaScript object goBack, for example
		// goBack.BackToLoginActivity(). This is separate from the page function goback() that the
		// header button calls.
		webView.addJavascriptInterface(new BackJavaScriptImpl(this), "goBack");
		// An empty string is the default when no user is stored, so the body then carries
		// "userName=" with no value.
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String userName=sp.getString("userName", "");
		
		//服务请求
		StringBuffer stringBuffer=new StringBuffer();
		// Builds a form body with a leading and a trailing ampersand. For user name abc the result
		// is "&userName=abc&type=2&". getBytes() uses the platform default charset.
		stringBuffer.append("&");
		stringBuffer.append("userName="+userName+"&");
		stringBuffer.append("type=2&");
		byte[] postData = new String(stringBuffer).getBytes();
		//市民互动
		webView.postUrl("http://portal.example/szcgServices/service/activityEntered/shiminActivity.do", postData);
		//返回键处理
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isNetWork){
					// When the WebView has history, navigation is left to the page's own goback()
					// function rather than webView.goBack(). The call is posted so it runs on the
					// WebView's message queue.
					if (webView.canGoBack()) {
						webView.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl("javascript:goback()");
							}
						});
						
					}else {
						// With no history, the user leaves for CenteractivityNew.
						Intent intent = new Intent();
						intent.setClass(CenterActivityActivity.this, CenteractivityNew.class);
						startActivity(intent);
					}
				}else{
					//网络异常： 返回个人中心首页
					Intent intent = new Intent();
					intent.setClass(CenterActivityActivity.this, CenteractivityNew.class);
					startActivity(intent);
				}	
			}
		});

	
		
	}
	
	/**
	 * 返回键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed through whichever listener head_back holds at the moment,
		// including the one onReceivedError installs, so the key and the header button always
		// behave the same.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			head_back.performClick();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 自定义的底部 viewpager
	 */
	private void initBottomViews() {
		//初始化字体图标
		Typeface textType = Typeface.createFromAsset(getAssets(),
				"iconfonts/iconfont.ttf");

		// The *_img views are TextViews that draw icon-font glyphs, so both the icon and its label
		// are coloured with setTextColor.
		main_img = (TextView) findViewById(R.id.main_img);
		main_tv = (TextView) findViewById(R.id.main_tv);

		news_img = (TextView) findViewById(R.id.news_img);
		new_tv = (TextView) findViewById(R.id.new_tv);

		activity_img = (TextView) findViewById(R.id.activity_img);
		activity_tv = (TextView) findViewById(R.id.activity_tv);

		myInfo_img = (TextView) findViewById(R.id.myInfo_img);
		myInfo_tv = (TextView) findViewById(R.id.myInfo_tv);

		// 添加字体
		main_img.setTypeface(textType);
		news_img.setTypeface(textType);
		activity_img.setTypeface(textType);
		myInfo_img.setTypeface(textType);

		// 设置底部导航布局可点击
		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		main_rel.setOnClickListener(this);

		new_rel = (RelativeLayout) findViewById(R.id.new_rel);
		new_rel.setOnClickListener(this);

		activity_rel = (RelativeLayout) findViewById(R.id.activity_rel);
		activity_rel.setOnClickListener(this);

		myInfo_rel = (RelativeLayout) findViewById(R.id.myInfo_rel);
		myInfo_rel.setOnClickListener(this);

		// This screen is the activity tab, so index 2 is highlighted from the start.
		setTab(2);

	}

	@Override
	public void onClick(View v) {
		// Tabs 0, 1 and 3 highlight themselves and then start another activity. Tab 2 only
		// re-highlights, because this screen already is that tab.
		switch (v.getId()) {
		// 主页
		case R.id.main_rel:
			setTab(0);
			Intent intent = new Intent();
			intent.setClass(CenterActivityActivity.this,
					CenteractivityNew.class);
			startActivity(intent);
			break;
		// 资讯
		case R.id.new_rel:
			setTab(1);
			Intent newsIntent = new Intent();
			newsIntent.setClass(CenterActivityActivity.this,
					CenterNewsActivity.class);
			startActivity(newsIntent);
			break;
		// 活动
		case R.id.activity_rel:
			setTab(2);
			break;
		// 个人中心
		case R.id.myInfo_rel:
			setTab(3);
			// 获取登录者的用户名，如果存在，进入个人中心页面；否则，进入登录页面

			SharedPreferences sp = getSharedPreferences("userInfo",
					MODE_PRIVATE);
			String userName = sp.getString("userName", "");
			Intent myInfoIntent = new Intent();
			// An empty stored user name sends the user to LoginActivity. Otherwise
			// CenterMyInfoActivity opens.
			if (Sys.isNull(userName)) {
				myInfoIntent.setClass(CenterActivityActivity.this,
						LoginActivity.class);
			} else {
				myInfoIntent.setClass(CenterActivityActivity.this,
						CenterMyInfoActivity.class);
			}

			startActivity(myInfoIntent);

			break;

		default:
			break;
		}

	}

	/**
	 * 更改底部 tab的图片和颜色
	 */
	private void setTab(int position) {
		// resetImg first sets all eight views to viewpager_up, then the matching case sets the
		// chosen icon and label to viewpager_down. For example, setTab(3) leaves only myInfo_img
		// and myInfo_tv in the down colour. A position outside 0 to 3 still updates pageType but
		// leaves every tab unhighlighted.
		pageType = position;
		
		resetImg();

		switch (position) {
		// 主页
		case 0:
			main_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			main_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_down));
			news_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_up));

			break;

		// 资讯
		case 1:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			new_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_down));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			break;

		// 活动
		case 2:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			myInfo_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			break;

		// 个人中心
		case 3:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			myInfo_tv.setTextColor(getResources().getColor(
					R.color.viewpager_down));

			break;

		default:
			break;

		}

	}

	/**
	 * Sets every icon and label to the unselected colour, so exactly one tab is highlighted after
	 * a setTab call with 0 to 3.
	 */
	private void resetImg() {
		main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
		news_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
		activity_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		activity_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
		myInfo_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));

	}

	/**
	 * 显示进度条的 ChromeClient类
	 *
	 */
	public class WebChromeClient extends
			android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar is hidden. Any lower value makes it visible again and moves it, so
			// each new page load shows the bar again.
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
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}

		@SuppressLint("NewApi")
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// The permission decision is passed, with the page origin and the callback, to
			// Sys.askGeolocation before the base class runs.
			Sys.askGeolocation(CenterActivityActivity.this, origin, callback);

			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

	}

	/**
	 * webViewClient 处理网络异常
	 *
	 */
	public class MyWebViewClient extends
			WebViewClient {
		/**
		 * Links whose host equals the portal host load in this WebView. Any other URL, including
		 * one with no host such as a mailto link, goes to an ACTION_VIEW intent. Returning true
		 * means the WebView never loads the URL by itself.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 本站的链接还是在当前的webview里跳转，其他网站的链接交给浏览器打开
			if ("portal.example".equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
			return true;

		}

		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Replaces the header listener from initWebView so back ignores the WebView history.
			// Without this, back on the local error page would call the page's goback() function
			// instead of leaving.
			head_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//直接跳转到活动界面的首页
					Intent intent = new Intent();
					intent.setClass(CenterActivityActivity.this, CenteractivityNew.class);
					startActivity(intent);
				}
			});
			isNetWork = false;
			// 加载网络异常提示
			view.loadUrl("file:///android_asset/errorPage.html");
			Sys.showToast(R.string.no_webnet_main);
		}


	}

	
	
	//供js调用的类
	class BikeJavaScript {
		Activity mActivity;

		public BikeJavaScript(Activity context) {
			mActivity = context;
		}

		@JavascriptInterface
		public void BikeEntry(String token) {
			Sys.showToast("我的token是：：："+token);

		}


	}

	
	
	//供js调用的类，此类与js进行交互
	class BackJavaScriptImpl {
		Activity mActivity;

		public BackJavaScriptImpl(Activity context) {
			mActivity = context;
		}

		@JavascriptInterface
		public void BackToCenterActivity() {
			//返回到活动首页
			Intent intent = new Intent();
			intent.setClass(CenterActivityActivity.this, CenteractivityNew.class);
			startActivity(intent);

		}
		
		@JavascriptInterface
		public void BackToLoginActivity() {
			// 删除本地存储的用户名和密码
			SharedPreferences sp = getSharedPreferences("userInfo",
					MODE_PRIVATE);
			// Writes empty strings rather than removing the keys, which matches the empty default
			// read for userName in this class. commit() saves synchronously before LoginActivity
			// starts.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", "");
			editor.putString("password", "");
			editor.putString("biketoken", "");
			editor.putString("phone", "");
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(CenterActivityActivity.this, LoginActivity.class);
			startActivity(intent);
			
		}
	}
}

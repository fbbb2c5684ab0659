/*
 * Hosts a web page inside an activity: the launching intent supplies the url, title, request
 * method and optional extra fields, and the title selects one of three header setups. initWebView
 * configures the WebView, builds a form-style parameter string from stored user data and the
 * device id, and loads the page by GET or POST. The header back button and the hardware back key
 * share one listener that either walks WebView history or closes the activity with a result code.
 * Pages call back through a JavaScript bridge to close, return a time value or open native
 * screens. The bill page can snapshot the rendered page, store it in the gallery and upload it,
 * with the main-thread Handler reporting each outcome.
 */
package com.galsavio.szwcg.WebView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.CloseActivityClass;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.garbageclassification.DrugRecyclingActivity;
import com.galsavio.szwcg.garbageclassification.ThePilotAreaActivity;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.szwcg.one_daily_question.OneDailyQuestionRulesWebView;
import com.galsavio.szwcg.project.LjflSubmittedActivity;
import com.galsavio.szwcg.project.ZtsbSubmittedActivity;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.GifView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class CommonWebViewNoJSBack extends Activity {
	private Animation mLoadingAnim;
	private Dialog mLoadingDialog;
	private ImageView mProgressImageView;
	protected TextView headBack;
	protected LinearLayout head_back;
	protected TextView headTitle;
	protected TextView headRight;
	protected Typeface iconfont;
	private WebView webView;
	private ProgressBar progressbar;
	private String url;
	private String title;
	/**
	 * Starts true and is set false only in onReceivedError; the back listener reads it to choose
	 * between history navigation and closing.
	 */
	private boolean isNetWork = true;

	private GifView dialog_gif;
	protected TextView dialog_tv;

	private SharedPreferences sp;
	/**
	 * Created in onCreate before initDialog configures it; the show and dismiss helpers below
	 * check it for null and for its current state.
	 */
	private ProgressDialog dialog = null;
	private String userName;
	/**
	 * Set on the main thread by the save action just before the worker thread starts, then read by
	 * MySaveImageRunnable to write the file.
	 */
	private Bitmap bitmap;
	// 图片保存路径
	public static final String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.szwcg_common_webview);
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userName = sp.getString("userName", "");
		dialog = new ProgressDialog(this);
		/* 初始加载框 */
		initDialog();
		// Adds this activity to the shared static list CloseActivityClass.activityList.
		CloseActivityClass.activityList.add(this);
		Intent intent = this.getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		// The intent must carry a non-null title, since equals is called on it directly; the bill
		// title and the daily-question title get their own headers, and any other title gets the
		// plain one.
		if (title.equals("我的账单")) {
			this.initheadImage();
		} else if(title.equals("每日一题")) {
			this.initMRYT();
		} else {
			this.inithead();
		}
		// Must run after the header setup, because it attaches the back listener to head_back,
		// which each header method looks up.
		initWebView();
	}

	private void initMRYT() {
		// Uses a second icon font asset, so the glyph in the string resource is drawn from that
		// font rather than from the one the other headers use.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfonts_2/iconfont.ttf");
		headRight = (TextView) this.findViewById(R.id.head_rightTv);
		headRight.setText(getString(R.string.meiriyiti_guize_ico));
		headRight.setTextSize(25);
		headRight.setTextColor(getResources().getColor(R.color.white));
		headRight.setTypeface(iconfont);
		headRight.setVisibility(View.VISIBLE);
		
		headRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonWebViewNoJSBack.this,
						OneDailyQuestionRulesWebView.class);
				intent.putExtra("title", "每日一题规则");
				startActivity(intent);
			}
		});
		headBack = (TextView) this.findViewById(R.id.head_theme_Back_id);
		headBack.setTypeface(iconfont);
		headTitle = (TextView) this.findViewById(R.id.head_center_title_text);
		headTitle.setText(title);
		head_back = (LinearLayout) this.findViewById(R.id.head_back);
	}

	public void initDialog() {
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("提示");
	}

	public void showTipDialog(String message) {
		// Does nothing while the dialog is already showing, so a second call keeps the visible
		// message unchanged.
		if (dialog != null && !dialog.isShowing()) {
			dialog.setMessage(message);
			dialog.show();
		}
	}

	public void dismissTipsDialog() {
		try {
			// Any exception from dismiss is swallowed, so the Handler cases that call this still
			// go on to restore the header button and show their toast.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can track this screen's
		// session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void inithead() {
		// The right-hand text is set here but is neither made visible nor given a click listener,
		// so it appears only if the layout already shows it.
		iconfont = Typeface.createFromAsset(getAssets(), "iconfonts/iconfont.ttf");
		headRight = (TextView) this.findViewById(R.id.head_rightTv);
		headRight.setText("扫码租车");
		headBack = (TextView) this.findViewById(R.id.head_theme_Back_id);
		headBack.setTypeface(iconfont);
		headTitle = (TextView) this.findViewById(R.id.head_center_title_text);
		headTitle.setText(title);
		head_back = (LinearLayout) this.findViewById(R.id.head_back);
	}

	private void initheadImage() {
		iconfont = Typeface.createFromAsset(getAssets(), "iconfonts/iconfont.ttf");
		headRight = (TextView) this.findViewById(R.id.head_rightTv);
		headRight.setText("保存账单");
		headRight.setTextSize(14);
		headRight.setVisibility(View.VISIBLE);
		headRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button stops a second save from starting while one is running; the
				// 3011, 88888 and 98880 Handler cases make it visible again.
				headRight.setVisibility(View.GONE);
				handler.sendEmptyMessage(3010);
			}
		});
		headBack = (TextView) this.findViewById(R.id.head_theme_Back_id);
		headBack.setTypeface(iconfont);
		headTitle = (TextView) this.findViewById(R.id.head_center_title_text);
		headTitle.setText(title);
		head_back = (LinearLayout) this.findViewById(R.id.head_back);
		// Sends userName, the isbanner extra and a client value derived from the page url to the
		// banner endpoint; UMOHttpService.stop is called for this activity first, and the reply is
		// only logged.
		RequestParams params = new RequestParams();
		params.put("userName", userName);
		params.put("isbanner", getIntent().getStringExtra("isbanner"));
		String client = UrlUnit.GetClient(url);
		params.put("client", client);
		UMOHttpService.stop(this, true);
		UMOHttpService
				.get("http://cityservice.example/appServices/service/billinfo/changeShowBanner.do",
						params, responseHandler);
	}

	/**
	 * Logs success or failure and nothing more, so the banner call never changes the page or the
	 * UI.
	 */
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Log.i("CommonWebView", "onSuccess");
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			Log.i("CommonWebView", "onFailure");
		}
	};

	/*
	 * 点击返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through head_back's click listener, so it
		// follows the same rules as the header button, including the listener swapped in by
		// onReceivedError.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			head_back.performClick();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initWebView() {
		webView = (WebView) findViewById(R.id.common_webview);
		// A 20-pixel-high horizontal bar placed at 0,0 as a child of the WebView, updated by
		// WebChromeClient.onProgressChanged.
		progressbar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				WindowManager.LayoutParams.FILL_PARENT, 20, 0, 0));

		webView.addView(progressbar);
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		// Several settings are set twice below and the last call wins: the effective layout is
		// SINGLE_COLUMN, built-in zoom and zoom support end up on, and on-screen zoom controls
		// stay off.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);// 启用DOM存储
		webView.getSettings().setAllowFileAccess(true);// 启用或禁用WebView中的文件访问
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setGeolocationEnabled(true); // 启用地理定位
		String dir = this.getApplicationContext().getDir("database", MODE_PRIVATE)
				.getPath();
		webView.getSettings().setGeolocationDatabasePath(dir);
		// 不使用缓存，从网络获取资源
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(true);
		webView.getSettings().setSaveFormData(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.getSettings().setBlockNetworkLoads(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDisplayZoomControls(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// JS
																	// 打开新窗口
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setDisplayZoomControls(false);
		webSettings.setJavaScriptEnabled(true); // 启用JS脚本
		webSettings.setAllowFileAccess(true);
		// 对于不支持缩放的网页，设置支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// high, xhigh and tv densities map to FAR, low to CLOSE, and medium plus every unlisted
		// density to MEDIUM; for example 480 dpi matches no branch and gets MEDIUM.
		int density = metrics.densityDpi;
		// 按屏幕密度设置默认缩放
		if (density == DisplayMetrics.DENSITY_HIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else if (density == DisplayMetrics.DENSITY_TV) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		}
		// 获得焦点
		webView.requestFocus();
		// 滚动条覆盖在内容之上
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 处理返回的逻辑
		webView.addJavascriptInterface(new BackJavaScriptImpl(this), "goBack");
		// 绘制webview的缓存
		webView.setDrawingCacheEnabled(true);
		
		/*
		 * 添加请求参数
		 */
		String username = getSharedPreferences("userInfo", MODE_PRIVATE)
				.getString("userName", "");
		// The device id is fetched through the application's TelephonyManager and passed through
		// UrlUnit.IsCheckNull before being added to the parameters.
		TelephonyManager tm = (TelephonyManager) SZWCG_Application
				.getInstance().getSystemService(
						Context.TELEPHONY_SERVICE);
		String deviceid = UrlUnit.IsCheckNull(tm.getDeviceId());
		// Each pair ends with an ampersand, so with userName abc the string starts
		// userName=abc&type=2&client=<client>&deviceId=<id>&appOrWeixin=0& and getUserData appends
		// further pairs after it.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("userName=" + username + "&");
		stringBuffer.append("type=" + "2" + "&");
		String client = UrlUnit.GetClient(url);
		stringBuffer.append("client=" + client + "&");
		stringBuffer.append("deviceId=" + deviceid + "&");
		stringBuffer.append("appOrWeixin=" + "0" + "&");
		// Must come before webviewStart so the extra pairs from the intent are part of the loaded
		// request.
		this.getUserData(stringBuffer);
		this.webviewStart(stringBuffer);
		head_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetWork) {
					if (webView.canGoBack()) {
						// finish only marks the activity to close; execution continues, so the
						// history step below still runs for the help page.
						if (url.contains("http://cityservice.example/appServices/service/help/help.do")) {
							finish();
						}
						WebBackForwardList backForwardList = webView
								.copyBackForwardList();
						// 进气排行返回特殊处理
						int steps = 0;
						// The four listed titles step back one page; any other title jumps to the
						// first history entry, e.g. a current index of 3 gives steps -3.
						if (title.equals(getString(R.string.jinqiphb))
								|| title.equals(getString(R.string.everyTitle))
										|| title.equals("智慧渣土") || title.equals("垃圾分类")) {
							steps = -1;
						} else {
							steps = 0 - backForwardList.getCurrentIndex();
						}
						webView.goBackOrForward(steps);
					} else {
						// With no history, the time page runs its own time() script instead of
						// closing; every other page sets result 2000 and finishes.
						if (url.contains("http://cityservice.example/suzhoupage/time.html")) {
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl("javascript:time()");
								}
							});
						} else {
							setResult(2000);
							finish();
						}
					}
				} else {
					// Reached only while isNetWork is false; closes with the same result code 2000
					// as finishWeb.
					setResult(2000);
					finish();
				}
				/*
				 * 清除软键盘
				 */
				hideSoftKeyboard();
			}
		});
	}

	/**
	 * Only the exact string GET loads the url with the parameters as a query; any other value, or
	 * a missing method extra, posts the same string as the request body.
	 */
	private void webviewStart(StringBuffer stringBuffer) {
		String method = getIntent().getStringExtra("method");
		if ("GET".equals(method)) {
			webView.loadUrl(url + "?" + stringBuffer.toString());
		} else {
			byte[] postData = new String(stringBuffer).getBytes();
			webView.postUrl(url, postData);
		}
	}

	/**
	 * data_user is expected to be a JSON object string; each top-level key is appended as
	 * key=value& with the value from getString, e.g. {"a":1} adds a=1&. A null or empty extra adds
	 * nothing.
	 */
	private void getUserData(StringBuffer stringBuffer) {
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

	/**
	 * Created as a field on the main thread, so every case below runs on the UI thread and may
	 * touch views; the worker thread and the upload report through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3010: // WebView保存
				showTipDialog("正在保存中···");
				// Called with request code 8 and no callback; the capture and the worker thread
				// start right after it returns.
				PermissionUtils.requestPermission(CommonWebViewNoJSBack.this,
						8, null);
				// The snapshot is taken here on the main thread because it draws the WebView; the
				// worker thread only writes the bitmap already captured.
				bitmap = captureWebView(webView);
				new Thread(new MySaveImageRunnable(webView)).start();
				break;
			// Sent from the save thread's finally block; obj is the failure message, and an empty
			// value becomes the default success text.
			case 3011:
				/*
				 * 客户端保存账单
				 */
				String message = (String) msg.obj;
				if (Sys.isNull(message)) {
					message = "账单保存成功，请到相册查看";
				}
				Sys.showToast("" + message);
				headRight.setVisibility(View.VISIBLE);
				dismissTipsDialog();
				break;
			// Closes the dialog, brings back the save button and shows a failure toast.
			case 88888:// 保存账单失败
				dismissTipsDialog();
				headRight.setVisibility(View.VISIBLE);
				Toast.makeText(CommonWebViewNoJSBack.this, "账单保存失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Expects obj to be a JSON string with a desc field; a parse failure is swallowed, but
			// only after the dialog is closed and the button restored.
			case 98880: // 上传图片回调
				try {
					dismissTipsDialog();
					headRight.setVisibility(View.VISIBLE);
					String strMsg = (String) msg.obj;
					JSONObject data = JSON.parseObject(strMsg);
					String desc = data.getString("desc");
					Toast.makeText(CommonWebViewNoJSBack.this,
							Sys.isCheckNull(desc), Toast.LENGTH_SHORT).show();

				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}

		// Draws the WebView at its current scale, e.g. scale 2 and content height 1000 give a
		// bitmap 2000 pixels tall and as wide as the view.
		private Bitmap captureWebView2() {
			float scale = webView.getScale();
			int height = (int) (webView.getContentHeight() * scale);
			Bitmap bitmap = Bitmap.createBitmap(
					webView.getWidth(), height, Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			webView.draw(canvas);
			return bitmap;
		}
	};

	/**
	 * 保存图片到相册
	 */
	private class MySaveImageRunnable implements Runnable {
		private WebView webView;
		/**
		 * Holds the message of the exception that escapes run; it stays null on success and is
		 * sent as the 3011 message in the finally block.
		 */
		private String exceptionStr;
		public MySaveImageRunnable(WebView webView) {
			this.webView = webView;
		}
		@Override
		public void run() {
			try {
				// The name is whole seconds since the epoch, so a value of 12345 gives
				// 12345shot.jpg; two saves in the same second share one name.
				long currentTime = System.currentTimeMillis() / 1000;
				String fileName = currentTime + "";
				// 检测是否存在存储设备
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// Each failure step throws a RuntimeException carrying a message for the user;
					// the outer catch stores that message and the 3011 case shows it as a toast.
					throw new RuntimeException("请确认已经插入SD卡");
				}
				// 获得存储卡的路径
				String sdpath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				// 查看权限
				boolean can_write = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath())
						.canWrite();
				if (!can_write) {
					throw new RuntimeException("请允许程序读取您的SD卡权限");
				}
				String out_file_path = sdpath + SAVED_IMAGE_DIR_PATH;
				File file = new File(out_file_path + fileName + "shot.jpg");
				// 创建文件夹
				CommonWebViewNoJSBack.initDownPath(out_file_path);
				FileOutputStream fileOutputStream = null;
				try {
					fileOutputStream = new FileOutputStream(file.getAbsoluteFile());
				} catch (Exception e) {
					throw new RuntimeException("账单保存失败");
				}
				if (fileOutputStream == null) {
					return;	
				} else {
					try {
						// Writes the captured bitmap field, not a fresh capture, into the file.
						bitmap.compress(Bitmap.CompressFormat.PNG, 90,
								fileOutputStream);
						fileOutputStream.close();
					} catch (Exception e) {
						throw new RuntimeException("账单保存失败");
					}
				}
				/*
				 * 保存到相册
				 */
				try {
					// Adds the saved file to MediaStore and broadcasts a media scan so the gallery
					// shows it; FileNotFoundException is only logged, while any other error counts
					// as a failed save.
					MediaStore.Images.Media.insertImage(getContentResolver(),file.getAbsolutePath(), fileName + "shot.jpg", null);
					CommonWebViewNoJSBack.this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.fromFile(new File(out_file_path + fileName
											+ "shot.jpg"))));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					throw new RuntimeException("账单保存失败");
				}
				// Runs the upload on this worker thread after the local save; an exception from it
				// is reported through the same 3011 path.
				uploadImage(file);
			} catch(Exception e) {
				exceptionStr = e.getMessage();
			} finally {
				// Sent on every path, so the dialog is closed and the save button restored whether
				// the save succeeded or failed.
				handler.sendMessage(handler.obtainMessage(3011, Sys.isCheckNull(exceptionStr)));
			}
		}
	}

	// 进度条
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides; any lower value shows it again and sets the progress, so it
			// reappears for each new page load.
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

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Passes the origin and callback to Sys.askGeolocation before calling the default
			// implementation.
			Sys.askGeolocation(CommonWebViewNoJSBack.this, origin, callback);
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean handled = false;
			// Any URL containing tel: is dialled with the text after its last colon, e.g.
			// tel:12345 dials 12345; such URLs are not loaded in the WebView.
			if (url.contains("tel:")) {
				int index = url.lastIndexOf(":");
				String mobile = url.substring(index + 1);
				Uri uri = Uri.parse("tel:" + mobile);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				handled = true;
			} else {
				handled = super.shouldOverrideUrlLoading(view, url);
			}
			return handled;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the back listener, so from now on the header button and the back key open
			// CenteractivityNew without finishing; the bundled error page is then loaded in place
			// of the failed one.
			super.onReceivedError(view, errorCode, description, failingUrl);
			head_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(CommonWebViewNoJSBack.this,
							CenteractivityNew.class);
					startActivity(intent);
				}
			});
			isNetWork = false;
			// 加载底层网络错误的页面
			view.loadUrl("file:///android_asset/errorPage.html");
		}

	}

	/**
	 * Registered under the JavaScript name goBack; only the methods marked JavascriptInterface can
	 * be called from the page, and those calls arrive on a WebView thread rather than the UI
	 * thread.
	 */
	class BackJavaScriptImpl {
		Activity mActivity;

		public BackJavaScriptImpl(Activity context) {
			mActivity = context;
		}

		// 返回主页
		@android.webkit.JavascriptInterface
		public void BackToCenterActivity() {
			Intent intent = new Intent();
			intent.setClass(CommonWebViewNoJSBack.this, CenteractivityNew.class);
			startActivity(intent);
		}

		@android.webkit.JavascriptInterface
		public void finishWeb() {
			// Uses result code 2000, the same code the back listener sets when it closes the page.
			setResult(2000);
			finish();
		}

		// 获取时间
		@android.webkit.JavascriptInterface
		public void gettime(String time) {
			// Returns the page's time string to the caller as the time extra with result code 200,
			// then closes.
			Intent data = new Intent();
			data.putExtra("time", time);
			CommonWebViewNoJSBack.this.setResult(200, data);
			finish();
		}

		/*
		 * 通过类型跳转Activity
		 */
		@android.webkit.JavascriptInterface
		public void startActivityByType(String type) {
			// A null or empty type and any type not listed below are ignored.
			if (Sys.isNotNull(type)) {
				if ("yaopin".equals(type)) {
					/*
					 * 跳转到药品回收定点位置
					 */
					Intent intent = new Intent(CommonWebViewNoJSBack.this,
							DrugRecyclingActivity.class);
					startActivity(intent);
				} else if ("xiaoqu".equals(type)) {
					/*
					 * 跳转到小区试点页面
					 */
					Intent intent = new Intent(CommonWebViewNoJSBack.this,
							ThePilotAreaActivity.class);
					startActivity(intent);
				} else if ("hunheshouyun".equals(type)) {
					/*
					 * 混合收运
					 */
					Intent intent = new Intent();
					// userName was read once in onCreate, so the login check reflects the state
					// when this activity was created; for example ztsb with an empty name opens
					// LoginActivity with redirectWebview set to zhzt and finishes this page.
					if (userName.equals("")) {
						intent.putExtra("redirectWebview", "ljfl");
						intent.setClass(CommonWebViewNoJSBack.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						/* 已登录，进入提交页面 */
						intent.setClass(CommonWebViewNoJSBack.this,
								LjflSubmittedActivity.class);
						startActivity(intent);

					}
				} else if ("ljsblogin".equals(type)) {
					/*
					 * 跳转登录
					 */
					Intent intent = new Intent();
					intent.putExtra("redirectWebview", "ljfl");
					intent.setClass(CommonWebViewNoJSBack.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if ("ztsb".equals(type)) {
					/*
					 * 未登录跳转登录，否则进入提交页面
					 */
					Intent intent = new Intent();
					if (userName.equals("")) {
						intent.putExtra("redirectWebview", "zhzt");
						intent.setClass(CommonWebViewNoJSBack.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						intent.setClass(CommonWebViewNoJSBack.this,
								ZtsbSubmittedActivity.class);
						startActivity(intent);
					}
				} else if ("ztsblogin".equals(type)) {
					/*
					 * 跳转登录
					 */
					Intent intent = new Intent();
					intent.putExtra("redirectWebview", "zhzt");
					intent.setClass(CommonWebViewNoJSBack.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if ("wodejinqi".equals(type)) {
					/*
					 * 我的进气
					 */
					Intent intent = new Intent();
					// Always opens LoginActivity, whatever the stored userName.
					intent.putExtra("redirectWebview", "jinqi");
					intent.setClass(CommonWebViewNoJSBack.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else if ("denlu".equals(type)) {
					// 跳转登录
					Intent intent = new Intent();
					intent.putExtra("redirectWebview", "ztinquiry");
					intent.setClass(CommonWebViewNoJSBack.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/*
	 * 上传图片
	 */
	private void uploadImage(File imageFile) {
		try {
			// Sends three parts: userName, client and the saved image as image1.
			MultipartEntity entity = new MultipartEntity();
			StringBody userNameBody = new StringBody(Sys.isCheckNull(userName),
					Charset.forName("UTF-8"));
			entity.addPart("userName", userNameBody);
			// The client value is derived from an empty string here rather than from the page url.
			String client = UrlUnit.GetClient("");
			entity.addPart("client", new StringBody(client, Charset
					.forName("UTF-8")));
			FileBody fileBody = new FileBody(imageFile);
			entity.addPart("image1", fileBody);
			// The Handler is passed to the uploader, and the 98880 case reads a desc field from
			// the reply string.
			HttpFileUp
					.fileuploadpost(
							"http://cityservice.example/appServices/service/interestBillsUp/uploadfile.do",
							entity, handler);
		} catch (Exception e) {
			// Any exception becomes a RuntimeException that MySaveImageRunnable catches and
			// reports through the 3011 message.
			throw new RuntimeException("保存账单失败");
		}
	}

	private Bitmap captureWebView(WebView webView) {
		// capturePicture records the whole page content, not just the visible area, so the bitmap
		// can be large: 1080 by 5000 pixels at 4 bytes each is about 21.6 MB.
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
				snapShot.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		return bmp;
	}

	/*
	 * SD卡已挂载且目录不存在时创建目录
	 */
	@SuppressWarnings("deprecation")
	public static boolean initDownPath(String path) {
		// Returns true only when storage is mounted and the directory was missing and mkdirs was
		// called; an existing directory or unmounted storage gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
				return true;
			}
		}
		return false;
	}

	/*
	 * 删除指定文件
	 */
	@Override
	public boolean deleteFile(String sPath) {
		// Unlike the Context version, this takes a full file path; it returns true when a regular
		// file existed and delete was called, whatever delete returned.
		boolean flag = false;
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			file.delete();
			flag = true;
		}
		return flag;
	}

	/** 强制清除软键盘 */
	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard only when a focused view with a window token exists; otherwise
		// nothing happens.
		if (imm.isActive() && this.getCurrentFocus() != null) {
			if (this.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}

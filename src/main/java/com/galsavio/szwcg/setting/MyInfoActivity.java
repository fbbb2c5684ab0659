/*
 * Shows a signed-in user's personal center: it fills counters, nickname, registration state and
 * avatar from a profile request, and routes each row tap to a web page or to a native screen.
 * onCreate sets up the image loader, binds views and builds the response handler before it first
 * calls initInfo, because initInfo posts with that handler field. onResume calls initInfo again,
 * so the data refreshes each time the screen returns. The handler writes imagePath and
 * isCertification, which onClick later reads. Values are also read from and written to the shared
 * "userInfo" preferences.
 */
package com.galsavio.szwcg.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.szwcg.WebView.MyIntegralWebView;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.DataCleanManager;
import com.galsavio.tool.Sys;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every row of the page; it tells rows apart by comparing view references, not
 * ids.
 */
public class MyInfoActivity extends SZWCGCommonActivity implements
		View.OnClickListener {
	private RelativeLayout rel_change_icon;
	private RelativeLayout rel_feedback;
	private RelativeLayout rel_password;
	private RelativeLayout rel_exit;
	private RelativeLayout rel_my_anjuan;
	private RelativeLayout rel_my_message;
	private RelativeLayout rel_my_jifen;
	private RelativeLayout rel_share;
	private RelativeLayout rel_name_auth;
	private RelativeLayout rel_clean;
	private RelativeLayout rel_version;
	private RelativeLayout rel_my_activity;
	private RelativeLayout rel_nickname_auth;
	private RelativeLayout rel_help;
	private RelativeLayout rel_property;
	/**
	 * A new popup is created each time the share row is tapped, and a tap on its background
	 * dismisses it.
	 */
	private PopupWindow popupWindow;
	/**
	 * The six share-row fields are reassigned by each initPopwindow call and are null until the
	 * popup first opens; SZWCGListener compares taps against them.
	 */
	private RelativeLayout re_qq_icon;
	private RelativeLayout re_qqZone_icon;
	private RelativeLayout re_weixin_icon;
	private RelativeLayout re_friend_icon;
	private RelativeLayout re_weibo_icon;
	private RelativeLayout re_txWeibo_icon;
	private RelativeLayout rel_changePhone;

	private ImageView head_icon;
	private TextView arrow, arrow_1, arrow_2, arrow_3, arrow_4, arrow_5,
			arrow_6, arrow_7, arrow_8, arrow_9, arrow_10, arrow_0, name_icon,
			anjuan_icon, message_icon, jifen_icon, certification, huodong_icon,
			clean_icon, version_icon, share_icon, help_icon, feedback_icon,
			password_icon, nickname_icon, changePhone_icon,
			property_icon, anjuan_num, message_num, jifen_num, my_active,
			usernameTv, versionNum;
	/**
	 * This is the library's process-wide singleton, so the init call in onCreate applies to every
	 * user of the loader.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Rebuilt on every successful profile response, just before the avatar is displayed.
	 */
	private DisplayImageOptions options = null;
	/**
	 * It must be assigned by initHandler before initInfo posts, or the request would be sent with
	 * a null handler.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	/**
	 * Holds the server avatar URL or a locally stored fallback; it stays null until the first
	 * response and is passed to ChangeImageActivity.
	 */
	private String imagePath = null;
	/**
	 * Defaults to false until a response reports a non-zero certification value, so early taps on
	 * the volunteer row open the registration page.
	 */
	private boolean isCertification = false;
	private SHARE_MEDIA platform;
	/**
	 * A single listener is shared by all share actions and shows a toast for success, error or
	 * cancel.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Sys.showToast("分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Sys.showToast("当前网络不稳定，分享失败，请稍后再试");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Sys.showToast("取消分享");
		}
	};

	/**
	 * The order matters: the loader is initialised before any response can display the avatar, and
	 * initHandler runs before initInfo sends the request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_info);
		headTitle.setText("个人中心");
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		initViews();
		initHandler();
		initInfo();
		initListener();
	}

	/**
	 * Repeats the profile request and version lookup whenever the screen comes back, for example
	 * after ChangeImageActivity or a web page closes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initInfo();
	}

	/**
	 * 初始化控件
	 * */
	private void initViews() {
		// 设置后退按钮监听
		head_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header back button dismisses any loading dialog and stops this activity's
				// pending requests, so no response handler updates views after leaving.
				if (mLoadingDialog != null)
					mLoadingDialog.dismiss();
				UMOHttpService.stop(MyInfoActivity.this, true);
				// Navigates by explicitly starting the main screen instead of finishing this
				// activity; onKeyDown reuses this path for the hardware back key.
				Intent intent = new Intent();
				intent.setClass(MyInfoActivity.this, CenteractivityNew.class);
				MyInfoActivity.this.startActivity(intent);
			}
		});
		// These TextViews show glyph characters, and the inherited iconfont typeface set below is
		// what draws them.
		arrow = (TextView) findViewById(R.id.arrow);
		arrow_1 = (TextView) findViewById(R.id.arrow_1);
		arrow_2 = (TextView) findViewById(R.id.arrow_2);
		arrow_3 = (TextView) findViewById(R.id.arrow_3);
		arrow_4 = (TextView) findViewById(R.id.arrow_4);
		arrow_5 = (TextView) findViewById(R.id.arrow_5);
		arrow_6 = (TextView) findViewById(R.id.arrow_6);
		arrow_7 = (TextView) findViewById(R.id.arrow_7);
		arrow_8 = (TextView) findViewById(R.id.arrow_8);
		arrow_0 = (TextView) findViewById(R.id.arrow_0);
		arrow_9 = (TextView) findViewById(R.id.arrow_9);
		arrow_10 = (TextView) findViewById(R.id.arrow_10);
		name_icon = (TextView) findViewById(R.id.name_icon);
		anjuan_icon = (TextView) findViewById(R.id.anjuan_icon);
		message_icon = (TextView) findViewById(R.id.message_icon);
		jifen_icon = (TextView) findViewById(R.id.jifen_icon);
		huodong_icon = (TextView) findViewById(R.id.huodong_icon);
		clean_icon = (TextView) findViewById(R.id.clean_icon);
		version_icon = (TextView) findViewById(R.id.version_icon);
		share_icon = (TextView) findViewById(R.id.share_icon);
		help_icon = (TextView) findViewById(R.id.help_icon);
		feedback_icon = (TextView) findViewById(R.id.feedback_icon);
		password_icon = (TextView) findViewById(R.id.password_icon);
		nickname_icon = (TextView) findViewById(R.id.nickname_icon);
		changePhone_icon = (TextView) findViewById(R.id.changePhone_icon);
		property_icon = (TextView) findViewById(R.id.property_icon);

		arrow.setTypeface(iconfont);
		arrow_1.setTypeface(iconfont);
		arrow_2.setTypeface(iconfont);
		arrow_3.setTypeface(iconfont);
		arrow_4.setTypeface(iconfont);
		arrow_5.setTypeface(iconfont);
		arrow_6.setTypeface(iconfont);
		arrow_7.setTypeface(iconfont);
		arrow_8.setTypeface(iconfont);
		arrow_0.setTypeface(iconfont);
		arrow_9.setTypeface(iconfont);
		arrow_10.setTypeface(iconfont);
		name_icon.setTypeface(iconfont);
		anjuan_icon.setTypeface(iconfont);
		message_icon.setTypeface(iconfont);
		jifen_icon.setTypeface(iconfont);
		huodong_icon.setTypeface(iconfont);
		clean_icon.setTypeface(iconfont);
		version_icon.setTypeface(iconfont);
		share_icon.setTypeface(iconfont);
		help_icon.setTypeface(iconfont);
		feedback_icon.setTypeface(iconfont);
		password_icon.setTypeface(iconfont);
		nickname_icon.setTypeface(iconfont);
		changePhone_icon.setTypeface(iconfont);
		property_icon.setTypeface(iconfont);

		// Every row registers this activity as its click listener, so each new row also needs a
		// matching branch in onClick.
		rel_change_icon = (RelativeLayout) findViewById(R.id.rel_change_icon);
		rel_change_icon.setOnClickListener(this);
		rel_feedback = (RelativeLayout) findViewById(R.id.rel_feedback);
		rel_feedback.setOnClickListener(this);
		rel_password = (RelativeLayout) findViewById(R.id.rel_password);
		rel_password.setOnClickListener(this);
		rel_exit = (RelativeLayout) findViewById(R.id.rel_exit);
		rel_exit.setOnClickListener(this);
		rel_my_anjuan = (RelativeLayout) findViewById(R.id.rel_my_anjuan);
		rel_my_anjuan.setOnClickListener(this);
		rel_my_message = (RelativeLayout) findViewById(R.id.rel_my_message);
		rel_my_message.setOnClickListener(this);
		rel_my_jifen = (RelativeLayout) findViewById(R.id.rel_my_jifen);
		rel_my_jifen.setOnClickListener(this);
		rel_share = (RelativeLayout) findViewById(R.id.rel_share);
		rel_share.setOnClickListener(this);
		rel_name_auth = (RelativeLayout) findViewById(R.id.rel_name_auth);
		rel_name_auth.setOnClickListener(this);
		rel_clean = (RelativeLayout) findViewById(R.id.rel_clean);
		rel_clean.setOnClickListener(this);
		rel_version = (RelativeLayout) findViewById(R.id.rel_version);
		rel_version.setOnClickListener(this);
		rel_my_activity = (RelativeLayout) findViewById(R.id.rel_my_activity);
		rel_my_activity.setOnClickListener(this);
		rel_nickname_auth = (RelativeLayout) findViewById(R.id.rel_nickname_auth);
		rel_nickname_auth.setOnClickListener(this);
		rel_help = (RelativeLayout) findViewById(R.id.rel_help);
		rel_help.setOnClickListener(this);
		rel_changePhone = (RelativeLayout) findViewById(R.id.rel_changePhone);
		rel_changePhone.setOnClickListener(this);
		rel_property = (RelativeLayout) findViewById(R.id.rel_property);
		rel_property.setOnClickListener(this);

		// The avatar view is the display target of the image loader in the response handler.
		head_icon = (ImageView) findViewById(R.id.head_icon);

		certification = (TextView) findViewById(R.id.certification);
		anjuan_num = (TextView) findViewById(R.id.anjuan_num);
		message_num = (TextView) findViewById(R.id.message_num);
		jifen_num = (TextView) findViewById(R.id.jifen_num);
		my_active = (TextView) findViewById(R.id.my_active);
		usernameTv = (TextView) findViewById(R.id.username);
		versionNum = (TextView) findViewById(R.id.sersionNum);

	}

	private void initListener() {

	}

	/**
	 * 点击事件处理
	 * */
	@Override
	public void onClick(View view) {
		// Branches compare references with ==; a view that matches no branch does nothing.
		if (view == rel_change_icon) {
			Intent intent = new Intent(this, ChangeImageActivity.class);
			// This may still be null if the profile response has not arrived or set it.
			intent.putExtra("imagePath", imagePath);
			startActivity(intent);

		} else if (view == rel_feedback) {
			// The web-view rows all follow one pattern: the target screen receives the page in a
			// "url" extra and its header text in a "title" extra.
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/user/userfeedback.do");
			intent.putExtra("title", "意见反馈");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);

		} else if (view == rel_password) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/user/password.do");
			intent.putExtra("title", "修改密码");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);

		} else if (view == rel_exit) {
			// Opens the login screen first, then blanks the stored name, password, token and
			// phone; this activity is not finished here.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// 清空本地登陆信息
			SharedPreferences sp = getSharedPreferences(
					"userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", "");
			editor.putString("password", "");
			editor.putString("biketoken", "");
			editor.putString("phone", "");// 电话
			// commit writes the preferences synchronously, so the cleared values are on disk when
			// this call returns.
			editor.commit();

		} else if (view == rel_my_anjuan) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"userInfo", MODE_PRIVATE);
			// A missing value reads as 0. Values 0 and 1 open the case list, 2 shows a restriction
			// toast, and any other value, such as 3, does nothing.
			int isblacktype = sharedPreferences.getInt("isblacktype", 0);
			if (isblacktype == 0 || isblacktype == 1) {
				Intent intent = new Intent();
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0");
				intent.putExtra("title", "我的案卷");
				// Unlike the other web rows, this one also passes a goBackType extra of "2" to the
				// case-list screen.
				intent.putExtra("goBackType", "2");
				intent.setClass(this, EventlistWebViewList.class);
				startActivity(intent);
			} else if (isblacktype == 2) {
				Sys.showToast("您已被限制使用该功能！");
			}
		} else if (view == rel_my_message) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/Myannouncement/Myannouncementlist.do");
			intent.putExtra("title", "我的消息");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);

		} else if (view == rel_my_jifen) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/Integral/Integrallist.do");
			intent.putExtra("title", "我的积分");
			intent.setClass(this, MyIntegralWebView.class);
			SharedPreferences sp = getSharedPreferences(
					"userInfo", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// The flag myintegral=1 is written to userInfo before the points page opens; this
			// activity never reads it back.
			editor.putInt("myintegral", 1);
			editor.commit();
			startActivity(intent);

		} else if (view == rel_share) {
			// The row itself is passed in, but initPopwindow inflates its own content and does not
			// use this argument.
			initPopwindow(view);
		} else if (view == rel_name_auth) {
			// This uses the registration state from the most recent profile response to choose the
			// volunteer service page or the registration page.
			if (isCertification) {
				Intent intent = new Intent();
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/postulant/postulantselect.do");
				intent.putExtra("title", "志愿者服务");
				intent.setClass(this, CommonWebView.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent();
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/postulant/enterpostulant.do");
				intent.putExtra("title", "志愿者注册");
				intent.setClass(this, CommonWebView.class);
				startActivity(intent);
			}
		} else if (view == rel_clean) {
			// Cleaning is delegated entirely to DataCleanManager; this screen shows no result and
			// does not refresh.
			DataCleanManager.cleanData(this);

		} else if (view == rel_version) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/sysversion/sysversion.do");
			intent.putExtra("title", "版本详情");
			// The version page receives a backType extra of "1" and opens in VersionWebView rather
			// than the common web view.
			intent.putExtra("backType", "1");
			intent.setClass(this, VersionWebView.class);
			startActivity(intent);

		} else if (view == rel_my_activity) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/activityEntered/activityEntered.do");
			intent.putExtra("title", "我的活动");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);
		} else if (view == rel_nickname_auth) {
			Intent intent = new Intent();
			intent.setClass(this, NicknameActivity.class);
			startActivity(intent);

		} else if (view == rel_help) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/help/help.do");
			intent.putExtra("title", "帮助中心");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);
		} else if (view == rel_changePhone) {
			Intent intent = new Intent();
			intent.putExtra("url",
					"http://cityservice.example/szcgServices/service/user/findChangePhone.do");
			intent.putExtra("title", "更换手机号");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);
		} else if (view == rel_property) {// 我的账户
			Intent intent = new Intent();
			// This row points at a different host from every other row in this class.
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/myproperty/mypropertylist.do");
			intent.putExtra("title", "我的账户");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);
		}
	}

	/**
	 * 分享popwindow的布局
	 * 
	 * @param v
	 */
	private void initPopwindow(View v) {
		// The layout is inflated with a null root, so its root layout params are dropped and the
		// popup's MATCH_PARENT size governs.
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.info_share_friends, null);
		TextView qq_icon = (TextView) view.findViewById(R.id.qq_icon);
		TextView qqZone_icon = (TextView) view.findViewById(R.id.qqZone_icon);
		TextView weixin_icon = (TextView) view.findViewById(R.id.weixin_icon);
		TextView friend_icon = (TextView) view.findViewById(R.id.friend_icon);
		TextView weibo_icon = (TextView) view.findViewById(R.id.weibo_icon);
		TextView txWeibo_icon = (TextView) view.findViewById(R.id.txWeibo_icon);
		re_qq_icon = (RelativeLayout) view.findViewById(R.id.re_qq);
		re_qqZone_icon = (RelativeLayout) view.findViewById(R.id.re_qqZone);
		re_weixin_icon = (RelativeLayout) view.findViewById(R.id.rel_weixin);
		re_friend_icon = (RelativeLayout) view.findViewById(R.id.rel_friend);
		re_weibo_icon = (RelativeLayout) view.findViewById(R.id.rel_weibo);
		re_txWeibo_icon = (RelativeLayout) view.findViewById(R.id.rel_txWeibo);

		qq_icon.setTypeface(iconfont);
		qqZone_icon.setTypeface(iconfont);
		weixin_icon.setTypeface(iconfont);
		friend_icon.setTypeface(iconfont);
		weibo_icon.setTypeface(iconfont);
		txWeibo_icon.setTypeface(iconfont);
		// A single listener instance serves all six share rows and tells them apart by comparing
		// against the fields just assigned.
		SZWCGListener szwcgListener = new SZWCGListener();
		re_qq_icon.setOnClickListener(szwcgListener);
		re_qqZone_icon.setOnClickListener(szwcgListener);
		re_weixin_icon.setOnClickListener(szwcgListener);
		re_friend_icon.setOnClickListener(szwcgListener);
		re_weibo_icon.setOnClickListener(szwcgListener);
		re_txWeibo_icon.setOnClickListener(szwcgListener);

		// The popup covers the whole window, and its background acts as the dismiss area.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key events such as back. On older Android versions the
		// outside-touch setting only takes effect with a non-null background drawable, which is
		// why an empty BitmapDrawable is set.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// A tap on the content root outside the share rows dismisses the popup, while taps on the
		// clickable rows go to szwcgListener. Sharing does not dismiss the popup.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 显示版本号与用户名
	 * */
	private void initInfo() {
		// 本地版本
		String oldVersion = null;
		// The installed version name is read from the package manager; if the lookup throws,
		// oldVersion stays null and the null passes on to Sys.isCheckNull.
		try {
			PackageInfo packageInfo = SZWCG_Application.getInstance()
					.getPackageManager()
					.getPackageInfo(
							SZWCG_Application.getInstance().getPackageName(), 0);
			oldVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences(
				"userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The value is stored as oldVersion, while the response handler stores the server's value
		// as newVersion in the same preferences.
		editor.putString("oldVersion", Sys.isCheckNull(oldVersion));
		editor.commit();
		versionNum.setText(Sys.isCheckNull(oldVersion));

		// If no user is stored, an empty name is sent; the request always carries type "2".
		String username = getSharedPreferences("userInfo",
				MODE_PRIVATE).getString("userName", "");
		RequestParams params = new RequestParams();
		params.add("userName", username);
		params.add("type", "2");
		// The post is asynchronous, so the spinner shown next is hidden by onSuccess or onFailure
		// in initHandler.
		UMOHttpService.post(
				"http://cityservice.example/szcgServices/service/user/geuserInfo.do",
				params, jsonHttpResponseHandler);
		showProgress();
	}

	/**
	 * 点击分享popwindow中图标跳转图标处理
	 * */
	class SZWCGListener implements View.OnClickListener {
		/**
		 * Because initPopwindow reassigns the row fields every time it opens, these comparisons
		 * match only the rows of the most recently created popup.
		 */
		@Override
		public void onClick(View view) {
			// Every platform branch shares this target URL, title and logo image; the branches
			// differ only in platform and text, and the txWeibo row only shows a toast.
			String shareUrl = "http://cityservice.example/szcgServices/service/user/toAppUpdate.do";
			String title = "苏州微城管";
			if (view == re_qq_icon) {
				new ShareAction(MyInfoActivity.this).setPlatform(SHARE_MEDIA.QQ)
						.setCallback(umShareListener).withText("苏州微城管-qq分享")
						.withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(MyInfoActivity.this, R.drawable.logo)).share();
			} else if (view == re_qqZone_icon) {
				new ShareAction(MyInfoActivity.this).setPlatform(SHARE_MEDIA.QZONE)
						.setCallback(umShareListener)
						.withText("苏州微城管--qq空间分享").withTitle(title)
						.withTargetUrl(shareUrl)
						.withMedia(new UMImage(MyInfoActivity.this, R.drawable.logo)).share();
			} else if (view == re_weibo_icon) {
				new ShareAction(MyInfoActivity.this).setPlatform(SHARE_MEDIA.SINA)
						.setCallback(umShareListener)
						.withText("苏州微城管--新浪微博分享").withTitle(title)
						.withTargetUrl(shareUrl)
						.withMedia(new UMImage(MyInfoActivity.this, R.drawable.logo)).share();
			} else if (view == re_weixin_icon) {
				new ShareAction(MyInfoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN)
						.setCallback(umShareListener)
						.withText("苏州微城管--微信分享").withTitle(title)
						.withTargetUrl(shareUrl)
						.withMedia(new UMImage(MyInfoActivity.this, R.drawable.logo)).share();
			} else if (view == re_txWeibo_icon) {
				Sys.showToast("暂时不提供分享");
			}  else if (view == re_friend_icon) {
				new ShareAction(MyInfoActivity.this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener)
						.withText("苏州微城管--朋友圈分享").withTitle(title)
						.withTargetUrl(shareUrl)
						.withMedia(new UMImage(MyInfoActivity.this, R.drawable.logo)).share();
			}
		}
	}

	/**
	 * 初始化jsonResponseHandler
	 * */
	private void initHandler() {
		// Both callbacks act only while isExist() returns true, so a response that arrives after
		// the screen has gone touches no views.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				if (isExist()) {
					if (response != null) {
						// A missing or wrongly typed key makes getString, getInt or getDouble
						// throw JSONException. That skips every view update after it in this
						// block, but hideProgress still runs because it sits outside the try.
						try {
							imagePath = response.getString("imageurl");
							int certificationNum = response
									.getInt("certification");
							int eventcount = response.getInt("eventcount");
							int newscount = response.getInt("newscount");
							double points = response.getDouble("points");
							int activitycount = response
									.getInt("activitycount");
							String version = response.getString("version");
							String nickname = response.getString("nickname");

							// Counts become strings by concatenation; because points is a double,
							// a server value of 12 shows as "12.0".
							anjuan_num.setText(eventcount + "");
							message_num.setText(newscount + "");
							jifen_num.setText(points + "");
							my_active.setText(activitycount + "");
							usernameTv.setText(nickname);
							SharedPreferences sp = getSharedPreferences(
									"userInfo",
									MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("newVersion", Sys
									.isCheckNull(version));
							editor.commit();
							// Only 0 means unregistered; any other value, such as 1 or -1, sets
							// isCertification to true.
							if (certificationNum == 0) {
								certification.setText("未注册");
								isCertification = false;
							} else {
								isCertification = true;
								certification.setText("已注册");
							}
							// 配置ImageLoader参数
							options = new DisplayImageOptions.Builder()
									.showStubImage(R.drawable.user_default)
									.showImageForEmptyUri(
											R.drawable.user_default)
									.showImageOnFail(R.drawable.user_default)
									.cacheInMemory().cacheOnDisc()
									.displayer(
											new BitmapDisplayer() {
												// The displayer copies the bitmap at full size with
												// an identity matrix, then sets FIT_XY so the avatar
												// is stretched to fill the view's bounds.
												@Override
												public Bitmap display(
														Bitmap bm,
														ImageView imageView) {
													Matrix matrix = new Matrix();
													int height = bm.getHeight();
													int width = bm.getWidth();
													imageView
															.setImageBitmap(Bitmap
																	.createBitmap(
																			bm, 0,
																			0,
																			width,
																			height,
																			matrix,
																			true));
													imageView
															.setScaleType(ImageView.ScaleType.FIT_XY);
													return null;
												}
											}).build();
							// 服务器未返回头像时，使用本地缓存的微信或QQ头像
							String weixinImage = sp.getString("weixinImage", "");
							String qqImage = sp.getString("qqImage", "");
							if (Sys.isNull(imagePath)) {
								if (Sys.isNotNull(weixinImage)) {
									imagePath = weixinImage;
								} else if (Sys.isNotNull(qqImage)) {
									imagePath = qqImage;
								}
							}
							// If every candidate is empty, the loader receives the empty path and
							// shows the user_default drawable configured above.
							imageLoader.displayImage(imagePath, head_icon,
									options, null);

						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					// It runs even for a null response or a parse failure, so the spinner started
					// by initInfo always closes on success.
					hideProgress();
				}
			}

			// On failure, only the spinner is hidden; the counters and avatar keep whatever they
			// showed before.
			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					hideProgress();
				}
			}
		};
	}

	/**
	 * Forwarding the result to the share API lets share flows that return through an activity
	 * result reach umShareListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将结果转交给友盟分享处理 */
		UMShareAPI.get(this).onActivityResult(requestCode,
				resultCode, data);
	}
	/**
	 * 物理按钮的点击监听 处理了重写的头部后退监听
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reuses the header button's cleanup and navigation; returning true
		// stops the default back handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			head_back.performClick();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

/*
 * Shows the signed-in user's personal center. onCreate builds the bottom tab bar, binds the
 * icon-font rows and creates the shared JSON response handler, then calls initInfo. initInfo
 * stores and shows the installed version name and posts the saved user name to the user-info
 * service. The handler fills the counters, nickname, volunteer flag and avatar from the reply. The
 * isCertification and imagePath fields it sets are later read by onClick, which either picks a
 * page or passes the avatar path on. The share row opens a full-screen popup whose buttons go
 * through SZWCGListener to the share SDK, and both back paths start the home activity. initHandler
 * must run before the first initInfo, because the post is handed the handler field.
 */
package com.galsavio.szwcg.mian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import com.galsavio.szwcg.interestbills.InterestBillsActivity;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.setting.ChangeImageActivity;
import com.galsavio.szwcg.setting.NicknameActivity;
import com.galsavio.szwcg.setting.VersionWebView;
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
 * Implements OnClickListener itself, so every row registered with this in initViews reaches one
 * onClick, which tells the rows apart by view identity rather than by id.
 */
public class CenterMyInfoActivity extends SZWCGCommonActivity implements
		android.view.View.OnClickListener {
	private Dialog mLoadingDialog;// dialog
	private TextView nickname_icon;
	private TextView name_icon;// 志愿者服务
	private RelativeLayout rel_name_auth;
	private TextView arrow;
	private TextView anjuan_icon;// 我的案卷
	private RelativeLayout rel_my_anjuan;
	private TextView arrow_1;
	private TextView message_icon;// 我的消息
	private RelativeLayout rel_my_message;
	private TextView arrow_2;
	private TextView jifen_icon;// 我的积分
	private RelativeLayout rel_my_jifen;
	private TextView arrow_3;
	private TextView clean_icon;// 清理图标
	private RelativeLayout rel_clean;
	private TextView arrow_4;
	private TextView share_icon;// 分享图标
	private RelativeLayout rel_share;
	private TextView arrow_5;
	private TextView version_icon;// 版本图标
	private RelativeLayout rel_version;
	private TextView arrow_6;
	private TextView feedback_icon;// 意见反馈
	private RelativeLayout rel_feedback;
	private TextView arrow_7;
	private TextView huodong_icon;// 我的活动
	private RelativeLayout rel_my_activity;
	private TextView arrow_8;
	private TextView password_icon;// 修改密码
	private RelativeLayout rel_password;
	private TextView help_icon;// 帮助中心
	private RelativeLayout rel_help;
	private TextView arrow_0;
	private TextView changePhone_icon;// 更换手机
	private RelativeLayout rel_changePhone;
	private TextView arrow_9;
	private TextView property_icon;// 我的账户
	private RelativeLayout rel_property;
	private TextView arrow_10;
	
	private TextView bill_icon;// 活期账单
	private RelativeLayout rel_my_bill;
	
	private TextView arrow_11;
	private RelativeLayout rel_nickname_auth;// 昵称
	private RelativeLayout rel_change_icon;// modify user head icon
	private RelativeLayout rel_exit;// 安全退出
	private ImageView head_icon;
	private TextView certification;
	private TextView anjuan_num;
	private TextView message_num;
	private TextView jifen_num;
	private TextView my_active;
	private TextView usernameTv;
	private TextView versionNum;
	/**
	 * Created once by initHandler and reused by every initInfo call, so each refresh delivers its
	 * reply to the same callbacks; it is null until initHandler runs.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	/**
	 * Process-wide loader singleton; onCreate initialises it with the default configuration before
	 * any avatar is displayed.
	 */
	private ImageLoader imageLoader = null;
	/**
	 * Rebuilt on each successful info reply and null until the first reply arrives.
	 */
	private DisplayImageOptions options = null;
	/**
	 * Icon font loaded from assets in onCreate; it must be set before initViews and initPopwindow,
	 * which apply it to the glyph TextViews.
	 */
	private Typeface iconfont;
	private Animation mLoadingAnim;
	private ImageView mProgressImageView;
	/**
	 * Avatar address from the last info reply, or a stored third-party avatar when the reply has
	 * none; it is passed to ChangeImageActivity and stays null until a reply arrives.
	 */
	private String imagePath = null;

	/**
	 * Replaced by a new window on every share tap; the root click handler in initPopwindow closes
	 * whichever window is current.
	 */
	private PopupWindow popupWindow;
	/**
	 * The share buttons of the most recent popup are kept as fields so that SZWCGListener can
	 * compare the clicked view against them.
	 */
	private RelativeLayout re_qq_icon;
	private RelativeLayout re_qqZone_icon;
	private RelativeLayout re_weixin_icon;
	private RelativeLayout re_friend_icon;
	private RelativeLayout re_weibo_icon;
	private RelativeLayout re_txWeibo_icon;
	private SHARE_MEDIA platform;
	/**
	 * Set from the certification number of the last reply, where 0 means not registered. It is
	 * false until a reply arrives, so an early tap on the volunteer row opens the registration
	 * page.
	 */
	private boolean isCertification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here. initBottomViews runs before iconfont is assigned and so loads its
		// own font. initHandler must run before initInfo, because the post receives
		// jsonHttpResponseHandler and that field is still null before initHandler.
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.center_myinfo);
		headTitle.setText("个人中心");
		initBottomViews();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		iconfont = Typeface.createFromAsset(getAssets(),
				"iconfonts/iconfont.ttf");
		head_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Title-bar back dismisses any dialog, calls UMOHttpService.stop for this activity
				// and then starts the home activity; it does not call finish on this screen.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
				UMOHttpService.stop(CenterMyInfoActivity.this, true);
				Intent intent = new Intent();
				intent.setClass(CenterMyInfoActivity.this,
						CenteractivityNew.class);
				startActivity(intent);
			}
		});
		initViews();
		initHandler();
		initListener();
		initInfo();
	}

	@Override
	protected void onResume() {
		// Because onResume follows onCreate, a fresh start posts the info request twice. Returning
		// from the nickname, avatar or web pages posts again, so changed data appears.
		super.onResume();
		// 每次回到页面时刷新个人信息
		initInfo();

	}

	private void initViews() {
		// Binds every row and glyph view from center_myinfo. The glyph TextViews draw characters
		// from the icon font, so each one needs setTypeface. Only rows registered here with this
		// as listener can reach onClick.
		rel_my_bill = (RelativeLayout) findViewById(R.id.rel_my_bill);
		rel_my_bill.setOnClickListener(this);
		arrow_11 = (TextView) findViewById(R.id.arrow_11);
		arrow_11.setTypeface(iconfont);
		bill_icon = (TextView) findViewById(R.id.bill_icon);
		bill_icon.setTypeface(iconfont);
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

		// Target of the avatar load in the response handler.
		head_icon = (ImageView) findViewById(R.id.head_icon);

		certification = (TextView) findViewById(R.id.certification);

		// Counter views are filled only by the response handler, from eventcount, newscount,
		// points and activitycount.
		anjuan_num = (TextView) findViewById(R.id.anjuan_num);
		message_num = (TextView) findViewById(R.id.message_num);
		jifen_num = (TextView) findViewById(R.id.jifen_num);
		my_active = (TextView) findViewById(R.id.my_active);

		usernameTv = (TextView) findViewById(R.id.username);
		// Shows the installed version name written by initInfo.
		versionNum = (TextView) findViewById(R.id.sersionNum);

	}

	private void initListener() {

	}

	@Override
	public void onClick(View v) {
		if (v == rel_change_icon) {// 更换头像
			// Passes the current avatar path, which is null if no info reply has arrived yet.
			Intent intent = new Intent(this, ChangeImageActivity.class);
			intent.putExtra("imagePath", imagePath);
			startActivity(intent);
		} else if (v == rel_feedback) {// 意见反馈
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/user/userfeedback.do");
			intent.putExtra("title", "意见反馈");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);
		} else if (v == rel_password) {// 修改密码
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/user/password.do");
			intent.putExtra("title", "修改密码");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);
		} else if (v == rel_exit) {// 安全退出
			// Starts the login screen first, then blanks the stored name, password, token and
			// phone with a synchronous commit. This screen itself is left in place.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			SharedPreferences sp = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", "");
			editor.putString("password", "");
			editor.putString("biketoken", "");
			editor.putString("phone", "");
			editor.commit();
		} else if (v == rel_my_anjuan) {// 我的案卷
			SharedPreferences sp1 = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			// isblacktype defaults to 0 when the key is missing. Values 0 and 1 open the case
			// list, 2 shows a restriction toast, and any other value, for example 3, does nothing
			// at all.
			int isblacktype = sp1.getInt("isblacktype", 0);
			if (isblacktype == 0 || isblacktype == 1) {
				Intent intent = new Intent();
				intent.putExtra("url", "http://cityapp.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0");
				intent.putExtra("title", "我的案卷");
				intent.putExtra("goBackType", "3");
				intent.setClass(this, EventlistWebViewList.class);
				startActivity(intent);
			} else if (isblacktype == 2) {
				Sys.showToast("您已被限制使用该功能！");
			}
		} else if (v == rel_my_message) {// 我的消息
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/Myannouncement/Myannouncementlist.do");
			intent.putExtra("title", "我的消息");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);
		} else if (v == rel_my_jifen) {// 我的积分
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/Integral/Integrallist.do");
			intent.putExtra("title", "我的积分");
			intent.setClass(this, MyIntegralWebView.class);
			// commit runs before startActivity, so myintegral = 2 is already written to disk when
			// the integral page is created.
			SharedPreferences sp1 = getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp1.edit();
			edit.putInt("myintegral", 2);
			edit.commit();

			startActivity(intent);
		} else if (v == rel_share) {// 分享
			// Each tap builds a fresh popup; see initPopwindow.
			initPopwindow(v);
		} else if (v == rel_name_auth) {// 志愿者服务

			// Opens the volunteer service page when the last reply reported registration,
			// otherwise the registration page.
			if (isCertification== true) {
				Intent intent = new Intent();
				intent.putExtra("url", "http://cityapp.example/szcgServices/service/postulant/postulantselect.do");
				intent.putExtra("title", "志愿者服务");
				intent.setClass(this, CommonWebView.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("url", "http://cityapp.example/szcgServices/service/postulant/enterpostulant.do");
				intent.putExtra("title", "志愿者注册");
				intent.setClass(this, CommonWebView.class);
				startActivity(intent);
			}

		} else if (v == rel_clean) {// 清除缓存
			// Delegates to DataCleanManager with this activity as the context; the screen is not
			// refreshed afterwards.
			DataCleanManager.cleanData(this);
		} else if (v == rel_version) {// 版本详情
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/sysversion/sysversion.do");
			intent.putExtra("title", "版本详情");
			intent.putExtra("backType", "2");
			intent.setClass(this, VersionWebView.class);
			startActivity(intent);
		} else if (v == rel_my_activity) {// 我的活动
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/activityEntered/activityEntered.do");
			intent.putExtra("title", "我的活动");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);
		} else if (v == rel_nickname_auth) {// 用户昵称
			Intent intent = new Intent();
			intent.setClass(this, NicknameActivity.class);
			startActivity(intent);
		} else if (v == rel_help) {// 帮助中心
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/help/help.do");
			intent.putExtra("title", "帮助中心");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);
		} else if (v == rel_changePhone) {// 更换绑定手机号
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/user/findChangePhone.do");
			intent.putExtra("title", "更换手机号");
			intent.setClass(this, CommonWebView.class);
			startActivity(intent);
		} else if (v == rel_property) {// 我的账户
			Intent intent = new Intent();
			intent.putExtra("url", "http://cityapp.example/szcgServices/service/myproperty/mypropertylist.do");
			intent.putExtra("title", "我的账户");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);
		}
		else if (v == rel_my_bill) {// 活期账单
			// Unlike most rows, the bill row opens a native activity without url or title extras.
			Intent intent = new Intent();
			intent.setClass(this, InterestBillsActivity.class);
			startActivity(intent);
		}
	}

	private void initPopwindow(View v) {
		// Inflates the share sheet, applies the icon font to its six glyphs and attaches one
		// shared SZWCGListener to its six buttons before showing the sheet.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.info_share_friends, null);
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
		SZWCGListener listener = new SZWCGListener();
		re_qq_icon.setOnClickListener(listener);
		re_qqZone_icon.setOnClickListener(listener);
		re_weixin_icon.setOnClickListener(listener);
		re_friend_icon.setOnClickListener(listener);
		re_weibo_icon.setOnClickListener(listener);
		re_txWeibo_icon.setOnClickListener(listener);

		// Fill-parent in both directions makes the popup cover the screen. A tap away from the
		// buttons therefore lands on the root view, whose click handler closes the popup.
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Focusable plus a non-null background drawable lets the back key and outside touches
		// dismiss the popup; on older platform versions, outside touches are ignored without a
		// background.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// The buttons consume their own clicks, so only taps on the root's empty area reach this
		// handler.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	private void initInfo() {
		// 获取当前版本
		String oldVersion = null;
		try {
			PackageInfo packageInfo = SZWCG_Application.getInstance()
					.getPackageManager()
					.getPackageInfo(
							SZWCG_Application.getInstance().getPackageName(), 0);
			// If the package lookup fails, oldVersion stays null and is passed through
			// Sys.isCheckNull before it is stored and displayed.
			oldVersion = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		SharedPreferences sp = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("oldVersion", Sys.isCheckNull(oldVersion));
		editor.commit();
		versionNum.setText(Sys.isCheckNull(oldVersion));

		// An empty string is posted when no user name is stored, for example after safe exit has
		// blanked it.
		String username = sp.getString("userName", "");
		RequestParams params = new RequestParams();
		params.add("userName", username);
		params.add("type", "2");
		UMOHttpService.post("http://cityapp.example/szcgServices/service/user/geuserInfo.do",
				params, jsonHttpResponseHandler);

		// Progress is shown after the post is queued. Both the success and the failure callback
		// hide it, but only while isExist() holds.
		showProgress();
	}

	private void initHandler() {
		// Builds the single handler that initInfo reuses; its callbacks touch views only when
		// isExist() is true.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, JSONObject data) {
				// Fields are read with getString, getInt and getDouble, which throw JSONException
				// when a key is missing. Such a throw skips every later view update and the
				// avatar, but hideProgress still runs after the catch. A null data likewise skips
				// the updates and still hides the progress.
				super.onSuccess(data);
				if (isExist()) {
					try {
						if (data != null) {
							// 头像地址
							imagePath = data.getString("imageurl");// 获取头像地址
							int certificationNum = data.getInt("certification");// 是否志愿者注册
							int eventcount = data.getInt("eventcount");// 案卷数量
							int newscount = data.getInt("newscount");// 消息数量
							double points = data.getDouble("points");// 积分数量
							int activitycount = data.getInt("activitycount");// 参加的活动数量
							String version = data.getString("version");// 最新的版本号

							String nickname = data.getString("nickname");// 用户昵称

							// Numbers are shown through string concatenation. Because points is a
							// double, a score of 12 is displayed as 12.0.
							anjuan_num.setText(eventcount + "");
							message_num.setText(newscount + "");
							jifen_num.setText(points + "");
							my_active.setText(activitycount + "");
							usernameTv.setText(nickname);

							// 获取到最新的版本数据
							SharedPreferences sp = getSharedPreferences(
									"userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							// Saved as newVersion in the same userInfo file that holds the
							// oldVersion written by initInfo.
							editor.putString("newVersion",
									Sys.isCheckNull(version));
							editor.commit();

							// Any non-zero value, including a negative one, counts as registered.
							if (certificationNum == 0) {
								certification.setText("未注册");
								isCertification=false;
							} else {
								isCertification=true;
								certification.setText("已注册");

							}
							// The default image covers loading, an empty address and failure. The
							// custom displayer copies the bitmap through createBitmap with an
							// identity matrix and stretches it with FIT_XY.
							options = new DisplayImageOptions.Builder()
									.showStubImage(R.drawable.user_default)
									.showImageForEmptyUri(
											R.drawable.user_default)
									.showImageOnFail(R.drawable.user_default)
									.cacheInMemory().cacheOnDisc()
									.displayer(new BitmapDisplayer() {

										@Override
										public Bitmap display(Bitmap bm,
												ImageView imageView) {
											Matrix matrix = new Matrix();
											int h = bm.getHeight();
											int w = bm.getWidth();
											Bitmap resizedBitmap = Bitmap
													.createBitmap(bm, 0, 0, w,
															h, matrix, true);
											imageView.setImageBitmap(resizedBitmap);
											imageView
													.setScaleType(ImageView.ScaleType.FIT_XY);
											return null;
										}
									}).build();

							// 服务端没有头像时使用第三方登录的头像
							SharedPreferences sp1 = getSharedPreferences(
									"userInfo", Context.MODE_PRIVATE);
							String weixinImage = sp1.getString("weixinImage",
									"");
							String qqImage = sp1.getString("qqImage", "");
							// The server avatar wins. When it is null or empty, weixinImage is
							// tried before qqImage, and if both are empty imagePath keeps the
							// received value, so the placeholder is shown.
							if (Sys.isNull(imagePath)) {
								if (Sys.isNotNull(weixinImage)) {
									imagePath = weixinImage;
								} else if (Sys.isNotNull(qqImage)) {
									imagePath = qqImage;
								}
							}

							// Loads through the process-wide loader using the options just built.
							imageLoader.displayImage(imagePath, head_icon,
									options, null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					hideProgress();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					hideProgress();
					Sys.showToast("获取个人信息失败，请检查网络");
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the share SDK, so it can complete platform authorisation and
		// report the outcome to umShareListener after the user returns from the platform app.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * One instance serves all six popup buttons and tells them apart by comparing with the re_
	 * fields. Five branches share the same title, link and logo and differ only in platform
	 * constant and text, while the sixth only shows a toast. A view that matches no field does
	 * nothing.
	 */
	class SZWCGListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String shareUrl = "http://cityapp.example/szcgServices/service/user/toAppUpdate.do";
			String title = "苏州微城管";
			if (v == re_qq_icon) {
				// Every share reports its outcome to umShareListener.
				new ShareAction(CenterMyInfoActivity.this).setPlatform(
						SHARE_MEDIA.QQ).setCallback(umShareListener).withText(
						"苏州微城管-qq分享").withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(CenterMyInfoActivity.this,
								R.drawable.logo)).share();
			} else if (v == re_qqZone_icon) {
				new ShareAction(CenterMyInfoActivity.this).setPlatform(
						SHARE_MEDIA.QZONE).setCallback(umShareListener)
						.withText("苏州微城管--qq空间分享").withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(CenterMyInfoActivity.this,
								R.drawable.logo)).share();
			} else if (v == re_weibo_icon) {
				new ShareAction(CenterMyInfoActivity.this).setPlatform(
						SHARE_MEDIA.SINA).setCallback(umShareListener).withText(
						"苏州微城管--新浪微博分享").withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(CenterMyInfoActivity.this,
								R.drawable.logo)).share();

			} else if (v == re_weixin_icon) {
				new ShareAction(CenterMyInfoActivity.this).setPlatform(
						SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withText(
						"苏州微城管--微信分享").withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(CenterMyInfoActivity.this,
								R.drawable.logo)).share();

			} else if (v == re_txWeibo_icon) {
				Sys.showToast("暂时不提供分享");
			} else if (v == re_friend_icon) {
				new ShareAction(CenterMyInfoActivity.this).setPlatform(
						SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withText("苏州微城管--朋友圈分享").withTitle(title).withTargetUrl(shareUrl)
						.withMedia(new UMImage(CenterMyInfoActivity.this,
								R.drawable.logo)).share();
			}

		}

	}

	/**
	 * Initialised together with the instance, so it is non-null before any share button can be
	 * tapped. Each outcome only produces a toast.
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
	 * 底部导航栏
	 */
	private RelativeLayout main_rel;
	private RelativeLayout new_rel;
	private RelativeLayout activity_rel;
	private RelativeLayout myInfo_rel;

	/**
	 * Glyph and label pairs of the four tabs, in setTab index order 0 to 3: main, news, activity
	 * and myInfo.
	 */
	private TextView main_img;
	private TextView news_img;
	private TextView activity_img;
	private TextView myInfo_img;

	private TextView main_tv;
	private TextView new_tv;
	private TextView activity_tv;
	private TextView myInfo_tv;

	private void initBottomViews() {
		// Loads the icon font locally because this runs before onCreate assigns iconfont. It binds
		// the four tabs, gives each a new listener and marks tab 3 as the current one.
		Typeface textType = Typeface.createFromAsset(getAssets(),
				"iconfonts/iconfont.ttf");

		main_img = (TextView) findViewById(R.id.main_img);
		main_tv = (TextView) findViewById(R.id.main_tv);

		news_img = (TextView) findViewById(R.id.news_img);
		new_tv = (TextView) findViewById(R.id.new_tv);

		activity_img = (TextView) findViewById(R.id.activity_img);
		activity_tv = (TextView) findViewById(R.id.activity_tv);

		myInfo_img = (TextView) findViewById(R.id.myInfo_img);
		myInfo_tv = (TextView) findViewById(R.id.myInfo_tv);

		main_img.setTypeface(textType);
		news_img.setTypeface(textType);
		activity_img.setTypeface(textType);
		myInfo_img.setTypeface(textType);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		main_rel.setOnClickListener(new bottomViveOnclick());
		new_rel = (RelativeLayout) findViewById(R.id.new_rel);
		new_rel.setOnClickListener(new bottomViveOnclick());
		activity_rel = (RelativeLayout) findViewById(R.id.activity_rel);
		activity_rel.setOnClickListener(new bottomViveOnclick());
		myInfo_rel = (RelativeLayout) findViewById(R.id.myInfo_rel);
		myInfo_rel.setOnClickListener(new bottomViveOnclick());

		setTab(3);
	}

	/**
	 * Switches on view id. Tabs 0 to 2 recolour the bar and then start their activity without
	 * finishing this one, while tab 3 only recolours, since this screen is that tab.
	 */
	class bottomViveOnclick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_rel:
				setTab(0);
				Intent intent1 = new Intent();
				intent1.setClass(CenterMyInfoActivity.this,
						CenteractivityNew.class);
				startActivity(intent1);
				break;
			case R.id.new_rel:
				setTab(1);
				Intent intent = new Intent();
				intent.setClass(CenterMyInfoActivity.this,
						CenterNewsActivity.class);
				startActivity(intent);
				break;
			case R.id.activity_rel:
				setTab(2);
				Intent intent2 = new Intent();
				intent2.setClass(CenterMyInfoActivity.this,
						CenterActivityActivity.class);
				startActivity(intent2);
				break;
			case R.id.myInfo_rel:
				setTab(3);
				break;
			}
		}
	}

	/**
	 * 获取当前点击
	 * 
	 * @param i
	 *            表示点击的位置
	 */
	private void setTab(int i) {
		// resetImg first paints all eight views with viewpager_up, and each case then repaints its
		// own pair with viewpager_down. For example, i = 3 highlights myInfo_img and myInfo_tv,
		// and an index outside 0 to 3 leaves every tab unhighlighted.
		resetImg();
		switch (i) {
		case 0:
			main_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			main_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_down));
			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_tv
					.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 1:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_down));
			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_tv
					.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 2:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			myInfo_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_tv
					.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 3:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources().getColor(R.color.viewpager_up));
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

	private void resetImg() {
		// Common baseline for setTab, so even the default branch ends with no tab highlighted.
		main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
		news_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
		activity_img
				.setTextColor(getResources().getColor(R.color.viewpager_up));
		activity_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
		myInfo_img.setTextColor(getResources().getColor(R.color.viewpager_up));
		myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key starts the home activity and returns false without passing the key to the
		// superclass. Every other key goes to super, and its result is returned.
		boolean consumed = false;
		// 返回键跳转到首页
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, CenteractivityNew.class);
			startActivity(intent);
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
}

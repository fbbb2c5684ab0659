/*
 * Runs the app's home screen: a login header, a two-column grid and a draggable four-column menu
 * grid, an auto-rotating advertisement pager and a four-tab bottom bar, with each tapped menu
 * title opening its own screen. The menu comes from three parallel resource arrays; its first four
 * items fill the top grid, and the rest, or the user's saved layout, fill list2 for the lower
 * grid. On each resume, asynchronous HTTP handlers refresh the banners, the badge counts, an
 * optional internal-apps entry and the cached user profile, writing into shared fields such as
 * views, list2, isDefault and the userInfo preferences. When started with an isWelcome extra, it
 * checks the server version and may offer an update, which either starts a background download
 * service or, for a forced upgrade, shows a progress dialog and closes the app afterwards.
 */
package com.galsavio.szwcg.mian;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.domin.Db_Center_GridviewItem;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.AdVPAdapter;
import com.galsavio.szwcg.CloseActivityClass;
import com.galsavio.szwcg.Fragment.UpLoadFileProgressDigLogParamListener;
import com.galsavio.szwcg.Fragment.UploadFileProgressDiglogFragment_long;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.WebView.MyIntegralWebView;
import com.galsavio.szwcg.WebView.PublicHotlineWebView;
import com.galsavio.szwcg.bike.BikeWebView;
import com.galsavio.szwcg.huanwei.HuanWeiMainActivity;
import com.galsavio.szwcg.lighting.LightingActivity;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.login.RegisterActivity;
import com.galsavio.szwcg.manageOurCity.ManagerOurCity;
import com.galsavio.szwcg.news.NewsActivity;
import com.galsavio.szwcg.project.ProjectSubmittedListActivity;
import com.galsavio.szwcg.setting.MyInfoActivity;
import com.galsavio.szwcg.toilet.TolietWebview;
import com.galsavio.tool.Constant;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.view.MyDragGridView;
import com.galsavio.view.MyGridView;
import com.galsavio.welcome.UpdateService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.obsessive.zbar.CaptureActivity;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.k;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the bottom tabs and as the permission-result callback. Permission
 * results are passed to PermissionUtils, which reports the outcome to mPermissionGrant.
 */
@SuppressLint("WorldReadableFiles")
public class CenteractivityNew extends SZWCGCommonActivity implements
		OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
	/**
	 * Fallback banner images, paired by index with drawablesIds. Every default-banner loop in this
	 * class runs i from 0 to 1, so only the first two entries get inflated.
	 */
	private int[] drawablesId = { R.drawable.banner1, R.drawable.banner2,
			R.drawable.banner3 };
	/**
	 * Content descriptions for the fallback banners. Each inflated default page carries the entry
	 * at its own index, and those pages are handed to AdVPAdapter.
	 */
	private String[] drawablesIds = { "3cdPixArhW63e1RXMmvmhs",
			"Kkxy2Hx7tAxw4yUbikSACJ", "2K91f6K3qpx9bQscPhBdSg" };
	/**
	 * Full menu in display order, built by initData. initGridView gives indices 0 to 3 to the top
	 * grid and the rest to list2.
	 */
	private List<Db_Center_GridviewItem> list = null;
	/**
	 * Stored login name, read once in onCreate. closeApp also uses it to remove the push alias, so
	 * it holds the name from creation time, not from later logins.
	 */
	private String username = null;
	/**
	 * Alias type sent together with username when closeApp removes the push alias.
	 */
	private static String ALIAS_TYPE = "UMO";
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * True while the pager shows the bundled fallback banners and false once server banners are
	 * loaded. It is passed to each new AdVPAdapter, so it must be set before initAdPager runs.
	 */
	private boolean isDefault = true;// 是否是默认值
	/**
	 * Filled by versionCheckHandler before the update dialog appears. Both the UpdateService
	 * intent and the forced-upgrade progress dialog read it when the user taps the update button.
	 */
	private String downLoadURL = null;// 下载地址
	/**
	 * Starts true and is cleared by userInfoHandler when the profile's version field is newer than
	 * the installed versionName.
	 */
	private boolean isNewVersion = true;
	/**
	 * Handles the reply to initUpdateHandler's request. It saves the download address, sets the
	 * global forced-upgrade flag and the remarks, reads the installed versionName, and shows the
	 * update dialog only when the server version compares strictly greater. Failures are ignored,
	 * so no dialog appears.
	 */
	AsyncHttpResponseHandler versionCheckHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				JSONObject obj = new JSONObject(content);
				// 获取更新地址，
				String url = obj.getString("url");
				downLoadURL = url;
				SharedPreferences sp = getSharedPreferences("userInfo",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				// Saved under updateVersionURL in the userInfo preferences, next to the profile
				// fields written by userInfoHandler.
				editor.putString("updateVersionURL",
						Sys.isCheckNull(downLoadURL));
				editor.commit();

				// 获取服务器端版本号
				String serverVersion = obj.getString("vsion");

				// 获取是否强制提示信息
				String forcedEscalation = obj.getString("forcedescalation");
				// Only the exact text "true" turns on forced upgrade, and any other value that
				// passes isNotNull turns it off. A value rejected by isNotNull leaves the global
				// flag as an earlier response set it, and the dialog below reads that global.
				if (Sys.isNotNull(forcedEscalation)) {
					if (forcedEscalation.equals("true")) {
						Constant.forcedEscalation = true;
					} else {
						Constant.forcedEscalation = false;
					}
				}

				// 获取更新内容
				Constant.remarks = obj.getString("remarks");

				// 获取APP当前版本号
				String oldVersion = null;
				PackageInfo packageInfo;
				try {
					packageInfo = SZWCG_Application.getInstance()
							.getPackageManager().getPackageInfo(
									SZWCG_Application.getInstance()
											.getPackageName(), 0);
					oldVersion = packageInfo.versionName;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				// 比较，判断是否应该更新
				if (compareVersion(serverVersion, oldVersion) > 0) {

					// Reached when compareVersion is positive. For example, server "2.0.1" against
					// installed "2.0" compares the third parts 1 and 0, which gives a positive
					// result. Equal versions return 0 and show no dialog.
					showDownloadDialog(Constant.remarks,
							Constant.forcedEscalation);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
		}

	};

	/**
	 * Receives permission outcomes from PermissionUtils. Only request code 8, sent from the update
	 * dialog, is handled. Status -1 starts UpdateService with the app name, this activity's class
	 * name and downLoadURL. Any other status shows a toast saying the storage permission is
	 * missing, and code 9 is ignored.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
			switch (requestCode) {
			case 8:
				if (status == -1) {
					// 启动后台服务下载apk
					Intent updateIntent = new Intent(CenteractivityNew.this,
							UpdateService.class);
					updateIntent.putExtra("app_name", getResources()
							.getString(R.string.app_name));
					updateIntent.putExtra("activity_name",
							CenteractivityNew.this.getClass().getName());
					updateIntent.putExtra("downLoadURL", downLoadURL);
					startService(updateIntent);
				} else {
					Sys.showToast("未检测到SD卡权限，无法下载安装包，请允许该权限后重试！");
				}
				break;
			}
		}
	};
	/**
	 * Profile reply requested in onResume. It caches phone, bike token, server version, image
	 * path, identity fields, bike binding and restriction level in userInfo. It starts downloading
	 * the start-page image when the image path differs from the cached one.
	 */
	AsyncHttpResponseHandler userInfoHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				// Every field is read before any preference is written, so a missing key throws
				// JSONException before anything is committed or downloaded.
				JSONObject obj = new JSONObject(content);
				String phone = obj.getString("phone");
				String biketoken = obj.getString("biketoken");
				String version = obj.getString("version");
				String imagepath = obj.getString("imagepath");
				String idcard = obj.getString("idcard");
				String realityname = obj.getString("realityname");
				// 校验自己是否是黑名单
				String bikeType = obj.getString("bindingbike");// 如果不为空则绑定了自行车
				// Read later by the grid click listener: 0 or 1 allow the city-management screen,
				// and 2 blocks it with a toast.
				int isblacktype = obj.getInt("isblacktype"); // 0=可以使用该功能
																// 1=可以使用该功能
																// 2=通知用户已被冻结
				PackageInfo packageInfo = SZWCG_Application
						.getInstance()
						.getPackageManager()
						.getPackageInfo(
								SZWCG_Application.getInstance().getPackageName(),
								0);
				String nowVersion = packageInfo.versionName;
				// A server version newer than the installed one clears isNewVersion. An equal or
				// older version leaves it unchanged.
				if (compareVersion(version, nowVersion) > 0) {
					// 有新版本
					isNewVersion = false;
				}
				// 比较是否下载图片
				SharedPreferences sp = getSharedPreferences("userInfo",
						MODE_PRIVATE);
				String imageLocalPath = sp.getString("imagepath", "");
				// Compared before the new path is written below, so a given path triggers one
				// download and later resumes with the same path skip it.
				if (Sys.isNotNull(imagepath)
						&& !imagepath.equals(imageLocalPath)) {
					DowloadImg(imagepath);
				}
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("phone", Sys.isCheckNull(phone));
				editor.putString("biketoken", Sys.isCheckNull(biketoken));
				editor.putString("version", Sys.isCheckNull(version));
				editor.putString("imagepath", Sys.isCheckNull(imagepath));
				// Unlike the fields above, these four are stored as read, without passing through
				// isCheckNull.
				editor.putString("idcard", idcard);
				editor.putString("realityname", realityname);
				editor.putString("bikeType", bikeType);
				editor.putInt("isblacktype", isblacktype);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

		};

		// A failed profile request changes nothing, so the values cached in userInfo stay as they
		// were.
		public void onFailure(int statusCode, Throwable error, String content) {
			return;
		};
	};
	/**
	 * Address used by DowloadImg's worker thread. The method sets it just before starting that
	 * thread.
	 */
	String imagePath = "";// 下载图片地址

	/**
	 * Rebuilds the ad pager from the banner list. Each JSON object becomes one inflated page whose
	 * image loads asynchronously and whose content description is the banner id. An empty array
	 * falls back to the two bundled banners, and every path ends in initAdPager.
	 */
	AsyncHttpResponseHandler bannerHandler = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, String content) {

			try {
				JSONArray jsonarray = new JSONArray(content);

				// A new list is assigned instead of clearing the old one, so the list held by the
				// current adapter is not modified while the new pages are built.
				views = new ArrayList<View>();// 清空广告地址
				if (jsonarray != null && jsonarray.length() > 0) {
					isDefault = false;
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject obj = jsonarray.getJSONObject(i);
						String imagePath = obj.getString("imagepath");
						String id = obj.getString("id");
						View one = LayoutInflater.from(CenteractivityNew.this)
								.inflate(R.layout.center_guideitem_layout, null);
						ImageView imageview = (ImageView) one
								.findViewById(R.id.guide_item);
						// Options are rebuilt for every banner. The custom displayer redraws the
						// loaded bitmap through an identity Matrix and uses FIT_XY, so the image
						// stretches to fill the page whatever its aspect ratio.
						options = new DisplayImageOptions.Builder()
								.showStubImage(R.drawable.img_default_mid)
								.showImageForEmptyUri(
										R.drawable.img_default_mid)
								.showImageOnFail(R.drawable.img_default_mid)
								.cacheInMemory().cacheOnDisc()
								.displayer(new BitmapDisplayer() {
									@Override
									public Bitmap display(Bitmap bm,
											ImageView imageView) {
										Matrix matrix = new Matrix();

										int height = bm.getHeight();
										int width = bm.getWidth();
										imageView
												.setImageBitmap(Bitmap
														.createBitmap(bm, 0, 0,
																width, height,
																matrix, true));
										imageView
												.setScaleType(ScaleType.FIT_XY);
										return null;
									}

								}).build();
						imageLoader.displayImage(imagePath, imageview, options,
								null);

						imageview.setContentDescription(Sys.isCheckNull(id));
						views.add(one);
					}
				} else {
					// An empty array uses the same two-page fallback as onFailure and sets
					// isDefault so AdVPAdapter knows the pages are local.
					isDefault = true;
					LayoutInflater inflater = LayoutInflater
							.from(CenteractivityNew.this);
					views = new ArrayList<View>();// 清空广告地址

					for (int i = 0; i < 2; i++) {
						View one = inflater.inflate(
								R.layout.center_guideitem_layout, null);
						((ImageView) one.findViewById(R.id.guide_item))
								.setImageResource(drawablesId[i]);
						((ImageView) one.findViewById(R.id.guide_item))
								.setContentDescription(drawablesIds[i]);
						views.add(one);
					}
				}

				initAdPager();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		};

		// On request failure, the pager shows the two bundled banners. Any exception while
		// inflating them is caught and dropped.
		public void onFailure(int statusCode, Throwable error, String content) {

			try {

				LayoutInflater inflater = LayoutInflater
						.from(CenteractivityNew.this);
				isDefault = true;
				views = new ArrayList<View>();// 清空广告地址
				for (int i = 0; i < 2; i++) {
					View one = inflater.inflate(
							R.layout.center_guideitem_layout, null);
					((ImageView) one.findViewById(R.id.guide_item))
							.setImageResource(drawablesId[i]);
					((ImageView) one.findViewById(R.id.guide_item))
							.setContentDescription(drawablesIds[i]);
					views.add(one);
				}

				initAdPager();
			} catch (Exception e) {
			}

		};
	};
	/**
	 * menuIcons_big, menuIcons_small and menuArray are parallel, with 20 entries each, and index i
	 * of all three forms one menu item. initData loops over menuIcons_big's length, so the other
	 * two must keep the same length and order.
	 */
	private int[] menuIcons_big = { R.drawable.icon_chengshidajiaguan_big,
			R.drawable.banshidating_b, R.drawable.zhaogongce_b,
			R.drawable.bangtingche_b, R.drawable.gonggongzixingche_b,
			R.drawable.icon_chengshizhaoming_big, R.drawable.weitingchaxun_b,
			R.drawable.xinwendongtai_b, R.drawable.bianmintongzhi_b,
			R.drawable.icon_huanwei_b, R.drawable.icon_zhatu_b,
			R.drawable.icon_laji_b, R.drawable.icon_meiriyiti_b,
			R.drawable.icon_jinqi_b, R.drawable.icon_gongdan_b,
			R.drawable.icon_shishi_b, R.drawable.icon_zhuantibaosong_b,
			R.drawable.icon_wodexiaoxi_big, R.drawable.icon_shiminrexian_big,
			R.drawable.menqiansanbao_b };

	private int[] menuIcons_small = { R.drawable.icon_chengshidajiaguan_small,
			R.drawable.banshidating_s, R.drawable.zhaogongce_s,
			R.drawable.bangtingche_s, R.drawable.gonggongzixingche_s,
			R.drawable.icon_chengshizhaoming_small, R.drawable.weitingchaxun_s,
			R.drawable.xinwendongtai_s, R.drawable.bianmintongzhi_s,
			R.drawable.icon_huanwei_s, R.drawable.icon_zhatu_s,
			R.drawable.icon_laji_s, R.drawable.icon_meiriyiti_s,
			R.drawable.icon_jinqi_s, R.drawable.icon_gongdan_s,
			R.drawable.icon_shishi, R.drawable.icon_zhuantibaosong,
			R.drawable.icon_wodexiaoxi_small, R.drawable.icon_shiminrexian_small,
			R.drawable.menqiansanbao_s };

	private int[] menuArray = { R.string.chengshidajiaguang,
			R.string.office_hall, R.string.zhaogongce, R.string.bangtingche,
			R.string.common_bike, R.string.chengshizhaoming,
			R.string.weitingchaxun, R.string.news, R.string.bianmingtongzhi,
			R.string.wisdomHuanwei, R.string.wisdomZhatu,
			R.string.refuseClassification, R.string.everyTitle,
			R.string.jinqiphb, R.string.youxiuanjuan,
			R.string.shishishujufabu, R.string.zhuantibaosong,
			R.string.wodexiaoxi, R.string.shiminrexian, R.string.menqiansanbao };

	/**
	 * Top grid, given two columns and the first four menu items.
	 */
	private MyGridView mDragGridView;
	/**
	 * Lower draggable grid, given four columns and list2.
	 */
	private MyDragGridView mDragGridView2;

	/**
	 * Items of the lower grid. initGridView replaces them with the user's saved layout when one
	 * exists. internalAppHandler later adds or removes the internal-apps entry in place.
	 */
	private List<Db_Center_GridviewItem> list2 = new ArrayList<Db_Center_GridviewItem>();

	private GridViewAdapter mDragAdapter;
	private DragAdapter mDragAdapter2;

	/**
	 * Created in initJsonHandler and bound to this activity.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	// 获取菜单角标的消息数量
	AsyncHttpResponseHandler messageCountHandler = new AsyncHttpResponseHandler() {
		// Passes the counts for my messages, news and notices, together with list2, to
		// DragAdapter.refreshNum, which places them on the matching items. A missing key throws
		// and leaves the badges as they were.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				JSONObject obj = new JSONObject(content);
				int myMessageNum = obj.getInt("mynewsCount");// 设置小广播的数值消息
				int newsNum = obj.getInt("newsCount");
				int announcementNum = obj.getInt("announceAndUserCount");
				mDragAdapter2.refreshNum(list2, myMessageNum, newsNum,
						announcementNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			return;
		}

	};

	// 获取是否有内部应用权限
	AsyncHttpResponseHandler internalAppHandler = new AsyncHttpResponseHandler() {
		// When open is exactly "true", the internal-apps item is added to list2 unless an item
		// with the same text resource id is already there, so repeated resumes never duplicate it.
		// Any other value removes that item if present. The adapter is refreshed in both cases,
		// but a missing open key skips the refresh.
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {

				JSONObject obj = new JSONObject(content);
				if ("true".equals(obj.getString("open"))) {
					// 返回true，表示开通了内部应用权限，需要将该权限菜单放到首页
					Db_Center_GridviewItem item = new Db_Center_GridviewItem(
							R.drawable.icon_neibu_b, R.drawable.icon_neibu_s,
							R.string.neibuyongyong);

					try {
						boolean isContains = false;
						for (Db_Center_GridviewItem tmp : list2) {
							if (tmp.getText() == R.string.neibuyongyong) {
								// 内部应用权限已经存在，不需要添加
								isContains = true;
								break;
							}
						}
						if (!isContains) {
							list2.add(item);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 返回为false，表示未开通了内部应用权限，
					// 判断当初是否开通过，如果开通过，需要将该权限删除
					try {
						Db_Center_GridviewItem internalAppItem = null;
						boolean isContains = false;
						for (Db_Center_GridviewItem tmp : list2) {
							if (tmp.getText() == R.string.neibuyongyong) {
								isContains = true;
								internalAppItem = tmp;
								break;
							}
						}
						if (isContains) {
							list2.remove(internalAppItem);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mDragAdapter2.refresh(list2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {

		}
	};

	/**
	 * Pages of the ad pager. initADViews and both banner callbacks reassign this list before each
	 * call to initAdPager.
	 */
	ArrayList<View> views = new ArrayList<View>();

	private ViewGroup group;

	private ImageView imageView;

	/**
	 * One indicator dot per adapter page. Each index matches a pager position, so the array is
	 * rebuilt whenever the page count can change.
	 */
	private ImageView[] imageViews;

	private ViewPager pager;
	/**
	 * Moves the pager on the main thread whenever ScrollTask posts a message.
	 */
	Handler carouselHandler = new MyHandler1(this);

	private TextView locationImg;
	private TextView center_isloginImg;
	// 定时任务
	private ScheduledExecutorService scheduledExecutorService;
	// 广告有图片时，切换广告图片的变量
	private int pageIndex = 1;
	AdVPAdapter adVPAdapter;

	private LinearLayout center_isLogin;
	private LinearLayout center_noLogin;

	private TextView center_username;// 登录后显示的姓名
	private TextView login;// 登录按钮
	private TextView register;// 注册按钮

	private RelativeLayout main_rel;// 首页
	private RelativeLayout new_rel;// 新闻
	private RelativeLayout activity_rel;// 活动
	private RelativeLayout myInfo_rel;// 个人中心

	private TextView main_img;// 首页
	private TextView main_tv;

	private TextView new_tv;// 新闻
	private TextView news_img;

	private TextView activity_tv;// 活动
	private TextView activity_img;

	private TextView myInfo_tv;// 个人中心
	private TextView myInfo_img;

	// 定时任务切换广告图片
	private boolean isTaskRun;
	// 初始化更新
	private void initUpdateHandler(){
		// Posts the version request to the main looper so it runs after onCreate has finished. It
		// sends the installed versionName and type 2, and versionCheckHandler handles the reply.
		// If the package lookup fails, version stays null when added to the params.
		Handler handler=new Handler();
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				String version = null;
				PackageInfo packageInfo;
				try {
					packageInfo = SZWCG_Application.getInstance().getPackageManager().getPackageInfo(SZWCG_Application.getInstance().getPackageName(), 0);
					version = packageInfo.versionName;
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				RequestParams params = new RequestParams();
				params.add("currentvision", version);// 当前版本号
				params.add("type", "2");// 服务器需要的类型
				UMOHttpService.get(
						"http://cityservice.example/szcgServices/service/sysversion/shenjiVersion.do",
						params, versionCheckHandler);
				
			}
		});
		
		
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.centeractivity_new);
		SharedPreferences sp = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		// Login state comes only from whether a userName is stored: an empty or missing name means
		// logged out.
		username = sp.getString("userName", "");
		if (Sys.isNull(username)) {
			Constant.isLogin = false;
		} else {
			Constant.isLogin = true;
		}
		// The shared image loader is set up here, before any banner callback calls displayImage
		// with it.
		imageLoader = ImageLoader.getInstance();
		imageLoader
				.init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration
						.createDefault(CenteractivityNew.this));
		head_rel.setVisibility(View.GONE);
		// 友盟推送消息
		startMessage();

		// Order matters: initData fills list before initGridView splits it, initViews reads the
		// login flag set just above, initBottomViews must find the tab views before setTab colors
		// them, and initADViews needs the pager and dot group before its first initAdPager call.
		initData();
		// 初始化控件
		initViews();
		initBottomViews();
		// 初始化JSON的工具类
		initJsonHandler();

		// 初始化中部广告栏的信息
		initADViews();

		// 初始化GridView
		initGridView();
		// 版本检测
		String  isWelcome =getIntent().getStringExtra("isWelcome");
		// The version check runs only when the launching intent carries an isWelcome extra.
		if(Sys.isNotNull(isWelcome)){
			initUpdateHandler();
		}
	}
	/**
	 * 更新提示框
	 * 
	 * @param remarks
	 *            更新内容
	 * @param forcedescalation
	 *            是否强制升级
	 */
	private void showDownloadDialog(String remarks,
			boolean forcedescalation) {
		// Builds a non-cancelable dialog with a 60 px title and 50 px remarks. The text after the
		// first full-width full stop is red. For remarks "修复问题。请更新", indexOf gives 4, so red
		// starts at index 5. With no full stop, indexOf gives -1 and the whole text turns red.
		AlertDialog.Builder alert = new AlertDialog.Builder(
				CenteractivityNew.this);
		SpannableStringBuilder title = new SpannableStringBuilder("软件版本升级");
		AbsoluteSizeSpan titleSize = new AbsoluteSizeSpan(60);
		title.setSpan(titleSize, 0, title.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableStringBuilder message = new SpannableStringBuilder(remarks);
		AbsoluteSizeSpan messageSize = new AbsoluteSizeSpan(50);
		message.setSpan(messageSize, 0, message.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		message.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.red)),
				remarks.indexOf("。") + 1, remarks.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		alert.setCancelable(false);
		alert.setTitle(title)
				.setMessage(message)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int permission = 0;
						// If the permission check itself throws a RuntimeException, the tap does
						// nothing, and the dialog has already closed through the button.
						try {
							permission = ActivityCompat
									.checkSelfPermission(
											CenteractivityNew.this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE);
						} catch (RuntimeException e) {
							return;
						}
						// Without storage permission, it requests codes 8 and 9. The download then
						// starts from mPermissionGrant only when code 8 returns status -1.
						if (permission != PackageManager.PERMISSION_GRANTED) {
							// We don't have permission so prompt the user
							Sys.showToast("当前无SD卡权限，无法下载安装包，请允许该权限后重试！");
							// 申请权限
							PermissionUtils.requestPermission(
									CenteractivityNew.this, 8,
									mPermissionGrant);
							PermissionUtils.requestPermission(
									CenteractivityNew.this, 9,
									mPermissionGrant);
						} else {
							// A normal update hands the download to UpdateService in the
							// background. A forced update skips it here because the progress
							// dialog below receives the same downLoadURL.
							if (!Constant.forcedEscalation) {
								// 启动后台服务下载apk
								Intent updateIntent = new Intent(
										CenteractivityNew.this,
										UpdateService.class);
								updateIntent.putExtra("app_name",
										getResources().getString(
												R.string.app_name));
								updateIntent.putExtra("activity_name",
										CenteractivityNew.this.getClass().getName());
								updateIntent.putExtra("downLoadURL",
										downLoadURL);
								startService(updateIntent);
							}

						}
						// The forced-upgrade progress dialog opens even when permission was only
						// just requested. Its listener starts the returned install intent and
						// closes the app, or shows a toast and closes two seconds after an error.
						if (Constant.forcedEscalation) {
							FragmentManager fragmentManager = getFragmentManager();
							// Dialog的实现
							UploadFileProgressDiglogFragment_long downloadDialog = new UploadFileProgressDiglogFragment_long(
									"SZWCG.apk",
									"此新版本为强制升级版本，请耐心等待版本更新后方可正常使用！（升级期间请勿退出本应用）",
									"/SZWCGDownload/", downLoadURL);

							// 设置Dialog各个参数监听实现
							downloadDialog
									.setParamListener(new DownLoadProgerssFragmentListener());
							downloadDialog.show(fragmentManager,
									"UploadFileProgressDiglogFragment_long");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Under forced upgrade, cancel closes the whole app instead of leaving the old
					// version usable.
					public void onClick(DialogInterface dialog, int which) {
						if (Constant.forcedEscalation) {
							closeApp();
						} else {
							dialog.dismiss();
						}
					}

				});
		// Under forced upgrade, the back key closes the app and reports the key as consumed. Other
		// keys fall through.
		if (Constant.forcedEscalation) {
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean consumed = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						closeApp();
						consumed = true;
					}
					return consumed;
				}

			});
		}
		alert.create().show();
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		// Hands the grant results to PermissionUtils, which reports them to mPermissionGrant with
		// the same request code.
		PermissionUtils.requestPermissionsResult(this, requestCode,
				permissions, grantResults, mPermissionGrant);

	}

	// 友盟推送相关
	private void startMessage() {
		// 开启推送
		SZWCG_Application.getInstance().getPushAgent().enable();
		// Turns on push through the application's push agent, then logs the registration id.
		// String.valueOf turns a null id into the text "null".
		String device_token = UmengRegistrar.getRegistrationId(this);
		Log.i("test", String.valueOf(device_token));

	}

	/**
	 * 初始化底部视图
	 */
	private void initBottomViews() {
		// The tab icons are glyphs from the bundled icon font, so setTab colors them with
		// setTextColor, the same way it colors the labels.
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

		// 设置字体
		main_img.setTypeface(textType);
		news_img.setTypeface(textType);
		activity_img.setTypeface(textType);
		myInfo_img.setTypeface(textType);

		main_rel = (RelativeLayout) findViewById(R.id.main_rel);
		main_rel.setOnClickListener(this);

		new_rel = (RelativeLayout) findViewById(R.id.new_rel);
		new_rel.setOnClickListener(this);

		activity_rel = (RelativeLayout) findViewById(R.id.activity_rel);
		activity_rel.setOnClickListener(this);

		myInfo_rel = (RelativeLayout) findViewById(R.id.myInfo_rel);
		myInfo_rel.setOnClickListener(this);

		// The screen opens with the home tab highlighted.
		setTab(0);
	}

	/**
	 * 底部点击事件监听
	 */
	public void onClick(View v) {
		// Home only re-highlights itself. The other tabs highlight themselves, then open their
		// screen. The profile tab reads userName again and opens the login screen when it is
		// empty.
		switch (v.getId()) {
		case R.id.main_rel:
			setTab(0);
			break;
		case R.id.new_rel:
			setTab(1);
			Intent intent = new Intent();
			intent.setClass(this, CenterNewsActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_rel:
			setTab(2);
			Intent intent1 = new Intent();
			intent1.setClass(this, CenterActivityActivity.class);
			startActivity(intent1);
			break;
		case R.id.myInfo_rel:
			setTab(3);
			SharedPreferences sp = getSharedPreferences("userInfo",
					MODE_PRIVATE);
			String username = sp.getString("userName", "");
			Intent intent2 = new Intent();
			if (Sys.isNull(username)) {
				intent2.setClass(this, LoginActivity.class);
			} else {
				intent2.setClass(this, CenterMyInfoActivity.class);
			}
			startActivity(intent2);
			break;
		}
	}

	/**
	 * resetImg first sets every icon and label to viewpager_up. Each case then gives its own tab
	 * viewpager_down, and a value outside 0 to 3 leaves every tab unselected.
	 */
	private void setTab(int i) {
		resetImg();
		switch (i) {
		case 0:
			main_img.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			main_tv.setTextColor(getResources()
					.getColor(R.color.viewpager_down));
			news_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			break;
		case 1:
			main_img.setTextColor(getResources().getColor(R.color.viewpager_up));
			main_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
			news_img.setTextColor(getResources()
					.getColor(R.color.viewpager_down));
			new_tv.setTextColor(getResources().getColor(R.color.viewpager_down));
			activity_img.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			activity_tv.setTextColor(getResources().getColor(
					R.color.viewpager_up));
			myInfo_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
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
			myInfo_img.setTextColor(getResources()
					.getColor(R.color.viewpager_up));
			myInfo_tv.setTextColor(getResources().getColor(R.color.viewpager_up));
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
			myInfo_img.setTextColor(getResources().getColor(R.color.viewpager_down));
			myInfo_tv.setTextColor(getResources().getColor(
					R.color.viewpager_down));
			break;
		}
	}

	/**
	 * 重置所有文本的选中状态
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
	 * Creates one item per index from the three parallel arrays, with the big icon, the small icon
	 * and the text resource id.
	 */
	private void initData() {
		list = new ArrayList<Db_Center_GridviewItem>();
		for (int i = 0; i < menuIcons_big.length; i++) {
			Db_Center_GridviewItem item = new Db_Center_GridviewItem(
					menuIcons_big[i], menuIcons_small[i], menuArray[i]);
			list.add(item);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Shows either the logged-in header with the stored name or the login/register header,
		// based on Constant.isLogin from onCreate. One listener class handles all three clickable
		// views by id.
		center_isLogin = (LinearLayout) findViewById(R.id.center_isLogin);
		center_isLogin.setOnClickListener(new loginOnClickListener());
		center_noLogin = (LinearLayout) findViewById(R.id.center_noLogin);
		center_isloginImg = (TextView) findViewById(R.id.center_isloginImg);
		center_username = (TextView) findViewById(R.id.center_username);
		if (Constant.isLogin) {
			center_isLogin.setVisibility(View.VISIBLE);
			center_noLogin.setVisibility(View.GONE);
			center_username.setText(username);
		} else {
			center_isLogin.setVisibility(View.GONE);
			center_noLogin.setVisibility(View.VISIBLE);
		}

		locationImg = (TextView) findViewById(R.id.locationImg);
		Typeface iconfont = Typeface.createFromAsset(getAssets(),
				"iconfonts/iconfont.ttf");
		locationImg.setTypeface(iconfont);
		center_isloginImg.setTypeface(iconfont);
		login = (TextView) findViewById(R.id.login);
		login.setOnClickListener(new loginOnClickListener());
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(new loginOnClickListener());
	}

	// 下载图片
	private void DowloadImg(String path) {
		// Downloads the image at path on a new thread into SZECGStartPageimages/startPageImg.jpg
		// on external storage, creating the folder if needed and overwriting any earlier file. A
		// non-200 status throws inside the try, so it ends in the same catch as I/O errors and
		// only prints a trace.
		imagePath = path;
		new Thread() {
			public void run() {
				try {
					URL url = new URL(imagePath);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					// A 6-second connect timeout applies. The body is copied in 1 KB chunks.
					conn.setConnectTimeout(6000);
					if (conn.getResponseCode() == 200) {
						InputStream inStream = conn.getInputStream();
						// 使用文件保存下载的图片
						String sd = Environment.getExternalStorageDirectory()
								.getAbsolutePath();
						String out_file_path = sd + "/SZECGStartPageimages/";
						File out_file = new File(out_file_path);
						if (!out_file.exists()) {
							out_file.mkdirs();
						}

						File file = new File(out_file_path
								+ "startPageImg.jpg");

						FileOutputStream outStream = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = inStream.read(buffer)) != -1) {
							outStream.write(buffer, 0, len);
						}
						outStream.close();
						inStream.close();
					} else {
						throw new RuntimeException("请求url失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			};
		}.start();
	}

	/**
	 * Copies the stream into file in 1 KB chunks, then closes both the output and the caller's
	 * input stream.
	 */
	public static void readAsFile(InputStream inStream, File file)
			throws Exception {
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
	}

	/**
	 * Each resume reloads the banners on a new thread and, after that request is issued, the badge
	 * and internal-app requests. Because every banner reply rebuilds the pager, coming back to
	 * this screen restarts the carousel indicators.
	 */
	public void onResume() {
		super.onResume();
		Thread t = new Thread() {
			public void run() {
				super.run();
				RequestParams params = new RequestParams();
				UMOHttpService
						.get("http://cityservice.example/szcgServices/service/advertising/slidejson.do",
								params, bannerHandler);
				initGridViewNum();
			}
		};
		t.start();

		SharedPreferences sp = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		String username = sp.getString("userName", "");
		RequestParams params2 = new RequestParams();
		// The profile request is skipped when no user is stored, so the cached profile fields stay
		// as last written.
		if (Sys.isNotNull(username)) {
			params2.add("userName", username);
			params2.add("type", "2");// 服务器需要的类型
			UMOHttpService.get(
					"http://cityservice.example/szcgServices/service/user/userbyname.do",
					params2, userInfoHandler);
		}

	}

	/**
	 * 作用：初始化JSON工具类
	 */
	private void initJsonHandler() {
		// The success override first runs the parent's handling, then returns early when isExist()
		// is true. The failure override only defers to the parent.
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(
				CenteractivityNew.this) {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				if (isExist()) {
					return;
				}
				
			}

			@Override
			public void onFailure(int statusCode, Throwable e,
					JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
			}

		};

	}

	/**
	 * 初始化网格布局
	 */
	private void initGridView() {
		// Splits list: indices 0 to 3 go to the top grid and 4 to 19 to list2. list2 is cleared
		// first so a second call does not append the same items again.
		mDragGridView = (MyGridView) findViewById(R.id.dragGridView);

		mDragGridView2 = (MyDragGridView) findViewById(R.id.dragGridView2);

		List<Db_Center_GridviewItem> list1 = new ArrayList<Db_Center_GridviewItem>();

		list2.clear();// 清空数组，防止出现重复问题
		for (int i = 0; i < list.size(); i++) {
			if (i < 4) {
				list1.add(list.get(i));
			} else {
				list2.add(list.get(i));
			}

		}
		mDragAdapter = new GridViewAdapter(this, list1, 1);
		mDragGridView.setNumColumns(2);
		mDragGridView.setAdapter(mDragAdapter);
		mDragGridView.setOnItemClickListener(new myDragGridOnItemClickListener());

		SharedPreferences preferences = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		String username = preferences.getString("userName", "");
		// A saved layout stored under "menucenter_" plus the user name overrides the default lower
		// menu. With no stored user, the key is just "menucenter_".
		String menucenter_sz = preferences.getString("menucenter_" + username,
				"");

		// A saved string that is empty, or that contains "null" anywhere, is ignored, and the
		// default split stays.
		if (Sys.isNotNull(menucenter_sz) && !menucenter_sz.contains("null")) {// 判断登录用户的菜单信息
			List<Db_Center_GridviewItem> temp = new ArrayList<Db_Center_GridviewItem>();

			try {
				JSONArray array = new JSONArray(menucenter_sz);
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					Db_Center_GridviewItem entity = new Db_Center_GridviewItem(
							object.optInt("icon_big", 0),
							object.optInt("icon_small", 0),
							object.optInt("text", 0));
					temp.add(entity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Each saved entry becomes an item from icon_big, icon_small and text, with optInt
			// supplying 0 for a missing field. If the saved string is not a JSON array, temp stays
			// empty and is still assigned.
			list2 = temp;
		}

		// The adapter must exist before onResume's replies arrive, because the badge and
		// internal-app handlers call refresh on it. onCreate runs this before the first onResume.
		mDragAdapter2 = new DragAdapter(this, list2);
		mDragGridView2.setNumColumns(4);
		mDragGridView2.setAdapter(mDragAdapter2);
		mDragGridView2
				.setOnItemClickListener(new myDragGridOnItemClickListener());
		mDragAdapter2.notifyDataSetChanged();
	}

	@SuppressLint("WorldReadableFiles")
	private void initGridViewNum() {
		// Runs on onResume's worker thread. For a stored user, it sends the same params to the
		// badge-count request and the internal-app-access request.
		SharedPreferences sp = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		String username = sp.getString("userName", "");
		if (Sys.isNotNull(username)) {
			RequestParams params = new RequestParams();
			params.add("userName", username);
			UMOHttpService
					.get("http://cityservice.example/szcgServices/service/Myannouncement/message.do",
							params, messageCountHandler);
			// 判断用户是否有内部应用权限
			UMOHttpService.get(
					"http://cityservice.example/szcgServices/service/user/useropennbyy.do",
					params, internalAppHandler);
		}
	}

	/**
	 * 初始化中部广告栏的信息
	 */
	private void initADViews() {

		// Fills the pager with the two bundled banners right away, so it has pages before the
		// banner request replies.
		group = (ViewGroup) findViewById(R.id.viewGroup);
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setBackgroundDrawable(null);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			View one = inflater.inflate(R.layout.center_guideitem_layout, null);
			((ImageView) one.findViewById(R.id.guide_item))
					.setImageResource(drawablesId[i]);
			((ImageView) one.findViewById(R.id.guide_item))
					.setContentDescription(drawablesIds[i]);
			views.add(one);
		}
		initAdPager();

	}

	/**
	 * Rebuilds the adapter and the dots from views and isDefault, jumps to pageIndex, and starts
	 * auto-scrolling unless the timer is already running. It is called again on each banner reply,
	 * so the dot group is emptied before new dots are added.
	 */
	private void initAdPager() {
		adVPAdapter = new AdVPAdapter(views, this, isDefault);

		pager.setAdapter(adVPAdapter);
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		// 创建圆点
		imageViews = new ImageView[adVPAdapter.getCount()];
		group.removeAllViews();
		for (int i = 0; i < adVPAdapter.getCount(); i++) {
			// 创建图片
			imageView = new ImageView(this);
			// Each dot is 30 by 30 px with 20 px side padding, and only the first starts
			// highlighted.
			imageView.setLayoutParams(new LayoutParams(30, 30));

			imageView.setPadding(20, 0, 20, 0);
			// 添加道集合
			imageViews[i] = imageView;

			// 第一个位置
			if (i == 0) {
				// 白色圆点
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_focused_white);
			} else {
				// 默认圆点
				imageViews[i]
						.setBackgroundResource(R.drawable.page_indicator_white);
			}

			group.addView(imageViews[i]);
		}
		// 设置当前位置，开始自动轮播
		setCurrentItem();
		if (!isTaskRun) {
			startTask();
		}
	}

	private class DownLoadProgerssFragmentListener implements
			UpLoadFileProgressDigLogParamListener {

		/**
		 * A non-null error becomes message 300 on showErrorHandler. That shows a toast, and two
		 * seconds later message 301 closes the app when the upgrade is forced.
		 */
		@Override
		public void UpLoadFileProgressDigLogParamListener_show(Exception e) {
			// 报错提示
			if (e != null) {

				showErrorHandler.sendMessage(showErrorHandler.obtainMessage(
						300, "下载失败，请稍候重试"));
			}
		}

		@Override
		public void UpLoadFileProgressDigLogParamListener_hidden() {

		}

		/**
		 * Launches the intent supplied by the progress dialog, then closes the app when the
		 * upgrade is forced so the old version does not stay running.
		 */
		@Override
		public void UpLoadFileProgressDigLogParamListener_finishOk(
				Intent intent, Uri fileUri, String filename, String fileTypes) {
			startActivity(intent);
			if (Constant.forcedEscalation) {
				closeApp();
			}

		}
	}

	/**
	 * 设置当前显示的广告页
	 */
	private void setCurrentItem() {

		// 越界时循环到另一端
		if (pageIndex == -1) {
			pageIndex = 2;
		} else if (pageIndex == adVPAdapter.getCount()) {
			pageIndex = 0;
		}
		// Jumps without animation. Once pageIndex reaches the page count, it wraps to 0. For
		// example, with 2 pages, ScrollTask moves it from 1 to 2, which becomes 0.
		pager.setCurrentItem(pageIndex, false);

	}

	// 切换广告页的Handler
	public class MyHandler1 extends Handler {
		/**
		 * Holds the activity weakly, so messages still queued after destruction do not keep it
		 * reachable. Each message only calls setCurrentItem.
		 */
		private final WeakReference<CenteractivityNew> activityRef;

		public MyHandler1(CenteractivityNew activity) {
			activityRef = new WeakReference<CenteractivityNew>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (activityRef != null) {
				CenteractivityNew activity = activityRef.get();
				activity.setCurrentItem();
			}
		}
	}

	/**
	 * 停止任务
	 */
	private void stopTask() {
		// shutdownNow stops the scheduler, and a shut-down executor accepts no more tasks, so
		// startTask always creates a new one.
		isTaskRun = false;
		scheduledExecutorService.shutdownNow();
	}

	/**
	 * 开始任务
	 */
	private void startTask() {
		// The first advance comes 2 seconds after start, then one every 3 seconds. isTaskRun lets
		// callers avoid running a second executor at the same time.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 2, 3,
				TimeUnit.SECONDS);
		isTaskRun = true;
	}

	private class ScrollTask implements Runnable {

		public void run() {
			// Runs on the scheduler thread. It only increments pageIndex and posts an empty
			// message, so the pager itself is moved on the main thread.
			synchronized (pager) {
				pageIndex++;
				carouselHandler.obtainMessage().sendToTarget();
			}
		}

	}

	class GuidePageChangeListener implements OnPageChangeListener {

		/**
		 * A user drag stops auto-scrolling. When scrolling settles to idle, it resyncs the page
		 * and restarts the timer, so the next automatic advance comes 2 seconds after the drag
		 * ends.
		 */
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE && !isTaskRun) {
				// 重新设置数据；
				setCurrentItem();
				startTask();
			} else if (state == ViewPager.SCROLL_STATE_DRAGGING && isTaskRun) {
				stopTask();
			}

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Syncs pageIndex with the visible page so the next tick continues from it. Each loop pass
		 * re-marks the selected dot and clears any other one.
		 */
		public void onPageSelected(int position) {
			pageIndex = position;
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused_white);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_white);
				}
			}
		}

	}

	// 进入新的Activity，向右滑入
	@Override
	public void startActivity(Intent intent) {
		// Every screen opened from here, including the tab, header and menu launches, slides in
		// from the right.
		super.startActivity(intent);
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}

	// 进入新的Activity（带返回结果），向右滑入
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.new_dync_in_from_right,
				R.anim.new_dync_out_to_left);
	}

	// 关闭当前Activity，向右淡出
	@Override
	public void finish() {
		// Closing slides the screen out to the right, the reverse of the launch animation.
		super.finish();
		overridePendingTransition(R.anim.new_dync_in_from_left,
				R.anim.new_dync_out_to_right);
	}

	// 界面销毁时停止轮播线程
	@Override
	protected void onDestroy() {
		// Stops the carousel executor only if it is running, so destroying the screen also ends
		// the timer thread.
		if (isTaskRun) {
			stopTask();
		}
		super.onDestroy();
	}

	/**
	 * 按点分开的各段逐段比较版本号，数字段按数值比较（1.10比1.9新），其他按文字比较
	 */
	private static int compareVersion(String version, String other) {
		// A version with fewer parts is padded with "0", so "1.2" equals "1.2.0". When either part
		// is not all digits, String.compareTo decides; for example, "1.0-beta" against "1.0"
		// compares "0-beta" with "0" and is positive. The first non-zero result is returned.
		String[] parts = version.split("\\.");
		String[] others = other.split("\\.");
		for (int i = 0; i < parts.length || i < others.length; i++) {
			String part = i < parts.length ? parts[i] : "0";
			String otherPart = i < others.length ? others[i] : "0";
			int result = part.matches("\\d+") && otherPart.matches("\\d+")
					? Long.compare(Long.parseLong(part), Long.parseLong(otherPart))
					: part.compareTo(otherPart);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * Static, so the double-back state is shared by every instance of this screen. exitHandler
	 * resets it 2 seconds after the first press.
	 */
	private static boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = false;
		// The first back press shows a toast and sets isExit for 2 seconds. A second press within
		// that window calls closeApp. The back key always returns false here, while other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitHandler.sendEmptyMessageDelayed(0, 2000);
			} else {

				closeApp();
			}
			consumed = false;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Removes the push alias for username with type UMO and prints any error it raises, then exits
	 * through CloseActivityClass whether or not the alias removal succeeded.
	 */
	public void closeApp() {
		try {
			SZWCG_Application.getInstance().getPushAgent()
					.removeAlias(username, ALIAS_TYPE);
		} catch (k.e e1) {
			e1.printStackTrace();
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		CloseActivityClass.exitClient(this);
	}

	// 退出提醒
	@SuppressLint("HandlerLeak")
	Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Re-arms the double-back check once the 2-second window set by onKeyDown ends.
			isExit = false;
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler showErrorHandler = new Handler() {
		// Message 300 shows its text as a toast and schedules 301 two seconds later. Message 301
		// closes the app only when the upgrade is forced, so the error is visible before the app
		// exits.
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == 300) {
				Sys.showToast((String) msg.obj);
				showErrorHandler.sendMessageDelayed(
						showErrorHandler.obtainMessage(301), 2000);

			}
			if (what == 301) {

				// 强制升级时退出应用
				if (Constant.forcedEscalation) {
					closeApp();
				}

			}

		}
	};

	/**
	 * Shared by the logged-in header, the login link and the register link. It chooses the target
	 * screen from the clicked view's id.
	 */
	public class loginOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// An unmatched id falls to default, so no screen is started.
			Intent intent = new Intent();
			switch (v.getId()) {

			// 已登录用户信息
			case R.id.center_isLogin:
				intent.setClass(CenteractivityNew.this, MyInfoActivity.class);
				startActivity(intent);
				break;
			// 登录
			case R.id.login:
				intent.setClass(CenteractivityNew.this, LoginActivity.class);
				startActivity(intent);
				break;
			// 注册
			case R.id.register:
				intent.setClass(CenteractivityNew.this, RegisterActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}

	}

	public class myDragGridOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Used by both grids. It chooses the action by the item's visible text, so each
			// literal below must match the displayed string resource exactly. Only the rankings
			// entry compares against getString instead of a literal.
			final TextView v = (TextView) view.findViewById(R.id.item_text);
			String title = v.getText().toString();
			String isurl = "0";
			Intent intent = new Intent();
			if (title.equals("门前三包")) {
				intent.putExtra("type", "threeBags");
				intent.setClass(CenteractivityNew.this, CaptureActivity.class);
			} else if (title.equals("城事大家管")) {
				if (Constant.isLogin) {// 已经登录
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					// Comes from the last profile reply and defaults to 0 when no profile was ever
					// fetched. Values 0 and 1 open the screen, and 2 shows a toast and returns
					// before any launch.
					int isblacktype = sp.getInt("isblacktype", 0);// 2=被限制使用
					if (isblacktype == 0 || isblacktype == 1) {
						intent.setClass(CenteractivityNew.this,
								ManagerOurCity.class);
					} else if (isblacktype == 2) {
						Sys.showToast("您已被限制使用该功能！");
						return;
					}
				} else {
					// 未登录
					intent.setClass(CenteractivityNew.this, LoginActivity.class);
				}
			} else if (title.equals("个人中心")) {
				if (Constant.isLogin) {// 已经登录
					intent.setClass(CenteractivityNew.this, MyInfoActivity.class);
				} else {
					// 未登录
					intent.setClass(CenteractivityNew.this, LoginActivity.class);
				}
			} else if (title.equals("办事大厅")) {
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/case/banshidating.do");
				intent.putExtra("title", "办事大厅");
				intent.setClass(CenteractivityNew.this, TolietWebview.class);
			} else if (title.equals("我的积分")) {
				if (Constant.isLogin) { // 已经登录
					intent.putExtra("url",
							"http://cityservice.example/szcgServices/service/Integral/Integrallist.do");
					intent.putExtra("title", "我的积分");
					intent.setClass(CenteractivityNew.this,
							MyIntegralWebView.class);
					SharedPreferences sp = getSharedPreferences("userInfo",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("myintegral", 3);// 取消角标显示
					editor.commit();
				} else {
					// 未登录
					intent.setClass(CenteractivityNew.this, LoginActivity.class);
				}
			} else if (title.equals("新闻动态")) {
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/news/newslist.do");
				intent.putExtra("title", "新闻动态");
				intent.setClass(CenteractivityNew.this, NewsActivity.class);
			} else if (title.equals("便民通知")) {
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/announcement/announcementlist.do");
				intent.putExtra("title", "便民通知");
				intent.setClass(CenteractivityNew.this, CommonWebView.class);
			} else if (title.equals("我的消息")) {
				if (Constant.isLogin) {// 已经登录
					intent.putExtra(
							"url",
							"http://cityservice.example/szcgServices/service/Myannouncement/Myannouncementlist.do");
					intent.putExtra("title", "我的消息");
					intent.setClass(CenteractivityNew.this,
							CommonWebViewNoJSBack.class);
				} else {
					// 未登录
					intent.setClass(CenteractivityNew.this, LoginActivity.class);
				}
			} else if (title.equals("帮停车")) {
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/park/iosparking.do");
				intent.putExtra("title", "帮停车");
				intent.setClass(CenteractivityNew.this, TolietWebview.class);
			} else if (title.equals("公共自行车")) {
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/bike/iosbikepage.do");
				intent.putExtra("title", "公共自行车");
				intent.putExtra("type", "main");
				intent.setClass(CenteractivityNew.this, BikeWebView.class);
			} else if (title.equals("找公厕")) {
				intent.putExtra("url",
						"http://cityservice.example/szcgServices/service/toilets/iostoiletsing.do");
				intent.putExtra("title", "找公厕");
				intent.setClass(CenteractivityNew.this, TolietWebview.class);
			} else if (title.equals("人行道违停")) {
				intent.putExtra(
						"url",
						"http://cityservice.example/szcgServices/service/Illegallyparked/Illegallyparked.do");
				intent.putExtra("title", "人行道违停");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			} else if (title.equals("市民互动")) {
				intent.putExtra(
						"url",
						"http://cityservice.example/szcgServices/service/activityEntered/shiminActivity.do");
				intent.putExtra("title", "市民互动");
				intent.setClass(CenteractivityNew.this, CommonWebView.class);
			} else if (title.equals("城市照明")) {
				if (Constant.isLogin) {// 已经登录
					intent.putExtra(
							"url",
							"http://cityservice.example/szcgServices/service/user/to.do");
					intent.putExtra("title", "城市照明");
					intent.putExtra("type", "main");
					intent.setClass(CenteractivityNew.this,
							LightingActivity.class);
				} else {
					// 未登录
					intent.setClass(CenteractivityNew.this, LoginActivity.class);
				}
			} else if (title.equals("市民热线")) {
				intent.putExtra(
						"url",
						"http://cityservice.example/szcgServices/service/weixinphone/toweixinphone.do");
				intent.putExtra("title", "市民热线");
				intent.setClass(CenteractivityNew.this,
						PublicHotlineWebView.class);
			} else if (title.equals("每日一题")) {
				if (Constant.isLogin) { // 已经登录
					intent.putExtra(
							"url",
							"http://cityservice.example/szcgServices/service/quiz/take.do");
					intent.putExtra("title", "每日一题");
					intent.setClass(CenteractivityNew.this,
							CommonWebViewNoJSBack.class);
				} else {
					// 未登录
					intent.setClass(CenteractivityNew.this, LoginActivity.class);
				}
			} else if (title.equals("智慧环卫")) {
				intent.setClass(CenteractivityNew.this, HuanWeiMainActivity.class);
			} else if (title.equals(getString(R.string.jinqiphb))) {
				// This and the other static pages add method GET to the extras, while most service
				// pages send no method.
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage/jinqi_paihang_bumen.html");
				intent.putExtra("title", getString(R.string.jinqiphb));
				intent.putExtra("method", "GET");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			} else if (title.equals("内部应用")) {
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage/neibuyingyong.html");
				intent.putExtra("title", "内部应用");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			} else if (title.equals("智慧渣土")) {
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage/zhi_hui_zha_tu.html");
				intent.putExtra("title", "智慧渣土");
				intent.putExtra("method", "GET");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			} else if (title.equals("垃圾分类")) {
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage/la_ji_fen_lei.html");
				intent.putExtra("title", "垃圾分类");
				intent.putExtra("method", "GET");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			} else if (title.equals("城管大数据")) {
				intent.putExtra("url","http://cityservice.example/szcgServices/servicehxqview/cheng_guan_da_shu_ju.html" );
				intent.putExtra("title", "城管大数据");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			}else if (title.equals("专题报送")) {
				if (Constant.isLogin) {// 已经登录
					intent.putExtra("url",
							"http://cityservice.example/szcgServices/service/eventZhuanti/selectShow.do");
					intent.putExtra("title", "专题报送");
					intent.setClass(CenteractivityNew.this, ProjectSubmittedListActivity.class);
				} else {
					// 未登录
					intent.putExtra("redirectActivity", "com.galsavio.szwcg.project.ProjectSubmittedListActivity");
					intent.setClass(CenteractivityNew.this,
							LoginActivity.class);
				}
			} else if (title.equals("数据发布")) {
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage/shishishuju_fabu.html");
				intent.putExtra("title", "数据发布");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			} else if (title.equals("优秀案卷")) {
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage/you_xiu_gong_dan.html");
				intent.putExtra("title", "优秀案卷");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			}else if (title.equals("问卷调查")) {
				intent.putExtra("url",
						"http://cityservice.example/suzhoupage//wenjuan_diaocha_info.html");
				intent.putExtra("title", "问卷调查");
				intent.setClass(CenteractivityNew.this,
						CommonWebViewNoJSBack.class);
			}

			if (isurl.equals("0")) {
				startActivity(intent);
			}
		}
	}

}

/*
 * Drives a form for reporting an event under one topic: it loads the topic's settings from a
 * server, builds the form from them, attaches a location fix to photos, and posts everything as
 * one multipart upload. The settings request and the later small-category request share one
 * response handler, and the field httpType tells which reply is being parsed. initView runs only
 * from the settings reply, so the views and the photo fragment exist only after that reply
 * arrives. onStart starts the location service; a photo of type 1 asks it for a fresh fix, and
 * handlerUI restarts the service every 5 seconds until a fix callback arrives. A fix that fails
 * the checks removes the photo just taken, category picks return through onActivityResult, and the
 * upload result arrives on the handler field.
 */
package com.galsavio.szwcg.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.domin.Db_Photo;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.Fragment.BasicDialogFragment;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.Fragment.TakingPicturesFragment;
import com.galsavio.szwcg.Fragment.TypeDialogFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.PermissionIsOpenUtil;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.MyGridView;
import com.galsavio.view.NullMenuEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ProjectSubmittedActivity extends SetLayoutSZCGCommonActivity {
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";
	/**
	 * Replaced by the settings reply's imagecount before initView hands it to the photo fragment
	 * as its limit.
	 */
	private int maxImageNum = 1;// 拍照最大数
	/**
	 * Set from imageCountMin; on submit only photos whose type is not 3 are counted against it.
	 */
	private int minImageNum = 0;// 拍照最小数
	private final List<Db_Photo> photo_list = new ArrayList<Db_Photo>();
	private final List<BaseData> bTypeList = new ArrayList<BaseData>();
	private final List<BaseData> smTypeList = new ArrayList<BaseData>();
	private BlackDialogFragment dialogFragment;
	private Button updataBtn;
	private RelativeLayout bigTypebtn;
	private TextView bTypeView;
	private String bigTypeValue;
	private RelativeLayout smTypebtn;
	private TextView smTypeView;
	private String smTypeValue;
	private ProblemGridViewAdapter gridViewAdapter;
	private DLGridViewAdapter dlGridViewAdapter;
	private MyGridView myGridView;
	private MyGridView DLGridView;

	private NullMenuEditText wentiDescEditView;
	private NullMenuEditText addressDescEditView;
	private TextView wentiDescEditViewNum;
	private TextView addressDescEditViewNum;
	private TakingPicturesFragment takingPicturesFragment;
	private TextView projecttv;
	private TextView guizeBtn;

	private final List<BaseData> wentiList = new ArrayList<BaseData>();
	private final List<BaseData> dlList = new ArrayList<BaseData>();
	private Db_Photo tmpPhoto;

	/**
	 * Read from the launching intent's "oId" extra and sent as zhuantiId in both GET requests.
	 */
	private String proId;// 专题ID
	private String proName;// 专题名称
	private String username;// 用户名
	private String latitude;// 纬度
	private String longitude;// 经度
	private LocationService locationService;
	private StringBuilder tmpStr;
	private String country;
	private SharedPreferences sp = null;

	/**
	 * Must stay unchanged between a request and its reply, because onSuccess and its finally block
	 * read it again to decide how to parse.
	 */
	private int httpType;// http请求类型，1为专题网络请求，2为小类网络请求
	private Double pointV;
	/**
	 * 0 hides the road section and makes a road choice optional on submit; any other value makes a
	 * road choice required.
	 */
	private int addressType;
	/**
	 * 0 hides the problem section and lets the submit go out with an empty problem string; any
	 * other value requires at least one selected problem.
	 */
	private int wentiType;
	private View wentiview;
	private View addressView;
	private String zhuantiid;
	private String guize;
	private Integer rewardpointtypeid;

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Falls back to an empty user name when nothing is stored, and is sent as userName on
		// upload.
		username = sp.getString("userName", "");
		proId = getIntent().getStringExtra("oId");
		proName = this.getIntent().getStringExtra("oName");
		PermissionUtils.requestMultiPermissions(ProjectSubmittedActivity.this,
				mPermissionGrant);
		// Starts the settings request; the form's views are wired only when its reply comes back.
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		startLocationService();
	}

	public void startLocationService() {
		Log.i("glm", "startLocationService");
		// The null check lets repeated onStart calls reuse the registered listener;
		// stopLocationService clears the field so the next start repeats the setup.
		if (locationService == null) {
			SZWCG_Application app = (SZWCG_Application) this.getApplication();
			locationService = app.locationService;
			// A missing "from" extra counts as 0 and picks the default client option, 1 picks the
			// service's stored option, and any other value leaves the option as it was.
			int type = getIntent().getIntExtra("from", 0);
			if (type == 0) {
				locationService.setLocationOption(locationService
						.getDefaultLocationClientOption());
			} else if (type == 1) {
				locationService.setLocationOption(locationService.getOption());
			}
			locationService.registerListener(mListener);
			locationService.start();
		}
	}

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
			// The switch has no cases, so a granted permission triggers nothing here.
			switch (requestCode) {
			}
		}
	};

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtils.requestPermissionsResult(this, requestCode,
				permissions, grantResults, mPermissionGrant);
	}

	/**
	 * Same setup as startLocationService, except that "from" = 0 picks the battery-saving option;
	 * handlerUI calls it when a retry is due.
	 */
	public void startLocationService1() {
		Log.i("glm", "startLocationService");
		if (locationService == null) {
			SZWCG_Application app = (SZWCG_Application) this.getApplication();
			locationService = app.locationService;
			int type = getIntent().getIntExtra("from", 0);
			if (type == 0) {
				locationService
						.setLocationOption(locationService
								.getDefaultLocationClientOptionLocationMode_Battery_Saving());
			} else if (type == 1) {
				locationService.setLocationOption(locationService.getOption());
			}
			locationService.registerListener(mListener);
			locationService.start();
		}
	}

	/**
	 * Stop location service
	 * 
	 */
	public void stopLocationService() {
		// When no service was started, locationService is null and the NullPointerException is
		// caught here, so onDestroy can call this in any state.
		try {
			locationService.unregisterListener(mListener);
			locationService.stop();
			locationService = null;
		} catch (Exception e) {
			Log.i("glm", "stopLocationService_exception");
		}
		Log.i("glm", "stopLocationService");
	}

	/**
	 * locationCount counts accepted fixes, type keeps the last fix's kind for the stale check, and
	 * updateGpsTime holds the last fix time in milliseconds for comparison with
	 * System.currentTimeMillis.
	 */
	int locationCount = 0;
	private int type = 0;
	private long updateGpsTime;

	private int satelliteNumber = 0;
	/*
	 * 
	 * 定位SDK监听函数
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onConnectHotSpotMessage(String hotSpotMessage, int state) {
			Log.i("glm", "onConnectHotSpotMessage");
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("BDLocation", "定位反馈--定位时间=" + (location != null ? location.getTime() : null));
			try {
				try {
					// A callback has arrived, so the pending 5-second retry (message 200) is
					// cancelled.
					ProjectSubmittedActivity.this.handlerUI.removeMessages(200);
				} catch (Exception e) {
				}
				// A null fix or a server error goes to the else branch, which rejects the latest
				// photo; the finally block below still runs its checks on the values kept from the
				// previous fix.
				if (null != location
						&& location.getLocType() != BDLocation.TypeServerError) {
					if (!PermissionIsOpenUtil
							.isGpsOpen(ProjectSubmittedActivity.this))
						PermissionUtils.openGPSSetting(
								ProjectSubmittedActivity.this,
								"为了提高地址定位准确性，请您打开GPS。", null);
					StringBuffer sb = new StringBuffer(256);
					sb.append("\nlatitude : ");// 纬度
					sb.append(location.getLatitude());
					sb.append("\nlontitude : ");// 经度
					sb.append(location.getLongitude());
					sb.append("\nCountry : ");// 国家
					country = location.getCountry();
					sb.append(location.getCountry());
					sb.append("\ncitycode : ");// city编码
					sb.append(location.getCityCode());
					sb.append("\ncity : ");// 城市
					sb.append(location.getCity());
					sb.append("\nDistrict : ");// 区
					sb.append(location.getDistrict());
					sb.append("\nStreet : ");// 街道
					sb.append(location.getStreet());
					sb.append("\naddr : ");// 地址信息
					sb.append(location.getAddrStr());
					sb.append("\nUserIndoorState: ");// *****返回用户室内外判断结果*****
					sb.append(location.getUserIndoorState());
					sb.append("\nDirection(not all devices have value): ");
					sb.append(location.getDirection());// 方向
					sb.append("\nlocationdescribe: ");// 位置语义化信息
					sb.append(location.getLocationDescribe());
					sb.append("\nPoi: ");// POI信息
					// Rebuilt for each fix, holding only the coordinates, the time and the kind of
					// fix.
					tmpStr = new StringBuilder();
					type = location.getLocType();
					// Coordinates are kept as decimal strings because the upload sends them as
					// string bodies.
					latitude = location.getLatitude() + "";
					longitude = location.getLongitude() + "";
					updateGpsTime = Sys.stringDateToLong(location.getTime());
					tmpStr.append("latitude:" + latitude + "-longitude:"
							+ longitude + "-Time:" + location.getTime());
					locationCount++;
					if (location.getPoiList() != null
							&& !location.getPoiList().isEmpty()) {
						for (int i = 0; i < location.getPoiList().size(); i++) {
							Poi poi = location.getPoiList().get(i);
							sb.append(poi.getName() + ";");
						}
					}
					// Only GPS fixes record a satellite count; network fixes record the operator
					// instead.
					if (type == BDLocation.TypeGpsLocation) {
						sb.append("\nspeed : ");
						sb.append(location.getSpeed());// 速度 单位：km/h
						sb.append("\nsatellite : ");
						satelliteNumber = location.getSatelliteNumber();
						sb.append(satelliteNumber);// 卫星数目
						sb.append("\nheight : ");
						sb.append(location.getAltitude());// 海拔高度 单位：米
						sb.append("\ngps status : ");
						sb.append(location.getGpsAccuracyStatus());// *****gps质量判断*****
						sb.append("\ndescribe : ");
						tmpStr.append("定位结果：GPS--定位精度：" + location.getRadius());
						Log.i("BDLocation",
								"GPS定位--定位时间：" + location.getTime() + "--定位精度："
										+ location.getRadius());
					} else if (type == BDLocation.TypeNetWorkLocation) {
						if (location.hasAltitude()) {// *****如果有海拔高度*****
							sb.append("\nheight : ");
							sb.append(location.getAltitude());// 单位：米
						}
						sb.append("\noperationers : ");// 运营商信息
						sb.append(location.getOperators());
						sb.append("\ndescribe : ");
						tmpStr.append("定位结果：网络定位--定位精度：" + location.getRadius());
						Log.i("BDLocation",
								"网络定位--定位时间：" + location.getTime() + "--定位精度："
										+ location.getRadius());
					} else if (type == BDLocation.TypeOffLineLocation) {
						// An offline fix prompts for data roaming settings, but its coordinates
						// stay in latitude and longitude.
						PermissionUtils.openDataRomingSeting(
								ProjectSubmittedActivity.this,
								"为了更好地处理您的问题，请连接网络，获取更精准的定位", null);
						Log.i("BDLocation",
								"离线定位--定位时间：" + location.getTime() + "--定位精度："
										+ location.getRadius());
					} else if (type == BDLocation.TypeServerError) {
						Sys.showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
					} else if (type == BDLocation.TypeNetWorkException) {
						Sys.showToast("网络不同导致定位失败，请检查网络是否通畅");
					} else if (type == BDLocation.TypeCriteriaException) {
						Sys.showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
					}

				} else {
					Message msg = new Message();
					msg.what = deleteMsg;
					handlerUI.sendMessage(msg);
				}
			} catch (Exception e) {
			} finally {
				// Dismisses the "fetching GPS point" tip that photoItem showed before validation
				// starts.
				dismissTipsDialog();
				try {
					// Each failed check throws, so the catch below is the one cleanup path: it
					// rejects the latest photo through deleteMsg and shows the message in a
					// dialog. Null coordinates, or either one equal to that fixed string, fail
					// here.
					if (Sys.isNull(longitude)
							|| longitude.equals("4.9E-324")
							|| Sys.isNull(latitude)
							|| latitude.equals("4.9E-324")) {
						throw new RuntimeException(
								"当前点位为错误点位，请重新拍照，获取最新的点位信息");
					}
					// The country must equal the string 中国 exactly; a null country from a fix
					// without address data also fails.
					if (!"中国".equals(country)) {
						throw new RuntimeException(
								"当前点位不在中国范围内,请重新拍照，获取最新的点位信息");
					}
					// Example: a GPS fix stamped 90 s before now gives timeLong = 90 > 60, so
					// message 200 restarts location and the photo is rejected. Network and offline
					// fixes skip this age check.
					long nowGpsTime = System.currentTimeMillis();
					long timeLong = (nowGpsTime - updateGpsTime) / 1000;
					if (timeLong > 60 && type == BDLocation.TypeGpsLocation) {
						ProjectSubmittedActivity.this.handlerUI
								.sendEmptyMessage(200);
						throw new RuntimeException(
								"当前点位信息5分钟内没有更新，请重新拍照，获取最新的点位信息");
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = deleteMsg;
					handlerUI.sendMessage(msg);
					BasicDialogFragment basicDialogFragment = new BasicDialogFragment(
							proName, Sys.isCheckNull(e.getMessage()));
					basicDialogFragment.show(getSupportFragmentManager(),
							"guizeFrament");
					// Even with this return, the finally block below still runs.
					return;
				} finally {
					handlerUI.sendEmptyMessage(303);
				}
			}
		}
	};

	/**
	 * The message value that rejects the latest photo; it is sent on a bad fix or on a failed
	 * check.
	 */
	private int deleteMsg = 1212;
	@SuppressLint("HandlerLeak")
	Handler handlerUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == deleteMsg) {
				if (msg.what == deleteMsg) {
					PermissionUtils.openGPSSetting(
							ProjectSubmittedActivity.this,
							"为了提高地址定位准确性，请您打开GPS。", null);
				}
				// Removes the photo from both the local list and the fragment so the two stay in
				// step.
				if (tmpPhoto != null) {
					photo_list.remove(tmpPhoto);
					takingPicturesFragment.deletePhoto(tmpPhoto);
				}

			}
			// Retry loop: restart location with the battery-saving option, then re-arm. Only
			// onReceiveLocation and onDestroy remove message 200, so this repeats every 5 seconds
			// until a fix callback arrives.
			if (msg.what == 200) {
				stopLocationService();
				startLocationService1();
				handlerUI.sendEmptyMessageDelayed(200, 5000);
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		handlerUI.removeMessages(200);
		stopLocationService();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("glm", "onPause");
	}

	public void initView() {
		dialogFragment = new BlackDialogFragment("数据上报中，请稍等···",
				ProjectSubmittedActivity.this);
		dialogFragment.setCancelable(false);
		// These flags come from the settings reply, because initView is called from that reply's
		// finally block. If the reply carried an error code or no obj, they keep their default of
		// 0 and both sections are hidden.
		if (wentiType == 0) {
			wentiview = findViewById(R.id.projet_up_type_view);
			wentiview.setVisibility(View.GONE);
		}
		if (addressType == 0) {
			addressView = findViewById(R.id.projet_up_address_view);
			addressView.setVisibility(View.GONE);
		}
		bigTypebtn = (RelativeLayout) findViewById(R.id.bigTypebtn);
		bigTypebtn.setOnClickListener(new TypeClickListener());
		smTypebtn = (RelativeLayout) findViewById(R.id.smTypebtn);
		smTypebtn.setOnClickListener(new TypeClickListener());
		bTypeView = (TextView) findViewById(R.id.project_bigselect_id);
		smTypeView = (TextView) findViewById(R.id.project_sigselect_id);

		FragmentManager faManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = faManager.beginTransaction();
		// The fragment's listener adds each photo to photo_list, and the fragment is capped at the
		// configured image count.
		takingPicturesFragment = new TakingPicturesFragment(
				new MyTakingPicListener());
		takingPicturesFragment.setMaxNum(maxImageNum);
		fragmentTransaction.add(R.id.taking_pic_fragment,
				takingPicturesFragment);
		fragmentTransaction.commit();
		myGridView = (MyGridView) findViewById(R.id.project_wenti_id);
		gridViewAdapter = new ProblemGridViewAdapter(wentiList,
				ProjectSubmittedActivity.this);
		myGridView.setAdapter(gridViewAdapter);
		myGridView.setOnItemClickListener(new WTGridViewItemClickListener());
		wentiDescEditView = (NullMenuEditText) findViewById(R.id.inputDescript);

		wentiDescEditView.addTextChangedListener(new editTextChangeListener());
		wentiDescEditViewNum = (TextView) findViewById(R.id.inputDescriptNum);

		DLGridView = (MyGridView) findViewById(R.id.project_daolu_id);
		dlGridViewAdapter = new DLGridViewAdapter(dlList,
				ProjectSubmittedActivity.this);
		DLGridView.setAdapter(dlGridViewAdapter);
		DLGridView
				.setOnItemClickListener(new ProjectSubmittedActivity.DLGridViewItemClickLisener());
		addressDescEditView = (NullMenuEditText) findViewById(R.id.inputAddressDescript);

		addressDescEditView
				.addTextChangedListener(new AddresseditTextChangeListener());
		addressDescEditViewNum = (TextView) findViewById(R.id.inputAddressDescriptNum);
		updataBtn = (Button) findViewById(R.id.ztsbSubmit);
		updataBtn
				.setOnClickListener(new ProjectSubmittedActivity.UpDataOnclickListener());
		guizeBtn = (TextView) this.findViewById(R.id.project_guize_id);
		// Shows the same rule text that the settings reply first displayed.
		guizeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasicDialogFragment basicDialogFragment = new BasicDialogFragment(
						proName, guize);
				basicDialogFragment.show(getSupportFragmentManager(),
						"guizeFrament");
			}
		});
	}

	/**
	 * 检查gps是否过期--10秒
	 */
	public void checkGpsTime() {
		// Example: if the last fix came 12 s ago, 12 > 10, so both coordinates are cleared and the
		// location check that follows will fail.
		long nowGpsTime = System.currentTimeMillis();
		long timeLong = (nowGpsTime - updateGpsTime) / 1000;
		if (timeLong > 10) {
			longitude = null;
			latitude = null;
		}
	}

	/**
	 * Callers must have a big category chosen, since its code is sent as bigCode; the reply opens
	 * the small-category picker.
	 */
	private void loadSmTypeData() {
		showProgress();
		httpType = 2;
		RequestParams params = new RequestParams();
		params.put("zhuantiId", proId);
		params.put("bigCode", bigTypeValue);
		String client = UrlUnit.GetClient("");
		params.put("client", client);
		UMOHttpService.stop(this, true);
		UMOHttpService
				.get("http://cityreport.example/szcgServices/service/eventZhuanti/selectSmall.do",
						params, responseHandler);
	}

	private void initData() {
		showProgress();
		httpType = 1;
		RequestParams params = new RequestParams();
		params.put("zhuantiId", proId);
		String client = UrlUnit.GetClient("");
		params.put("client", client);
		UMOHttpService.stop(this, true);
		UMOHttpService
				.get("http://cityreport.example/szcgServices/service/eventZhuanti/selectShow.do",
						params, responseHandler);
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

		// 加载页面数据
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				if (Sys.isNull(content)) {
					ToastShow("未获取到数据");
					return;
				}
				// The reply counts only when its code is 0; otherwise the server's desc text is
				// shown and parsing stops.
				JSONObject resultObj = JSONObject.parseObject(content);
				int code = resultObj.getIntValue("code");
				if (code != 0) {
					ToastShow(resultObj.getString("desc"));
					return;
				}
				if (httpType == 1) {
					JSONObject jsonObj = resultObj.getJSONObject("obj");
					if (jsonObj == null || Sys.isNull(jsonObj.toString())) {
						ToastShow("无数据");
						return;
					}
					// fastjson's getIntValue returns 0 for a missing key, so a missing
					// imageCountMin means no minimum.
					maxImageNum = jsonObj.getIntValue("imagecount");
					minImageNum = jsonObj.getIntValue("imageCountMin");
					projecttv = (TextView) findViewById(R.id.projecttv);
					projecttv.setText("多媒体拍照(最少需拍摄" + minImageNum + "张图片)");
					pointV = jsonObj.getDouble("point");
					addressType = jsonObj.getIntValue("addresstype");
					wentiType = jsonObj.getIntValue("wentitype");
					zhuantiid = jsonObj.getString("zhuantiid");
					guize = jsonObj.getString("guize");
					rewardpointtypeid = jsonObj.getInteger("rewardpointtypeid");
					BasicDialogFragment basicDialogFragment = new BasicDialogFragment(
							proName, guize);
					basicDialogFragment.show(getSupportFragmentManager(),
							"basicFrament");
					JSONArray bigTypeJson = jsonObj.getJSONArray("biglist");
					getBigTypeJson(bigTypeJson);
					getWTList(jsonObj);
					getDlList(jsonObj);
				} else if (httpType == 2) {
					JSONArray jsonArray = resultObj.getJSONArray("obj");
					GetSmTypeByJson(jsonArray);

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				hideProgress();
				// Only the settings reply builds the view, and doing it in finally builds it even
				// when parsing returned early.
				if (httpType == 1) {
					initView();
				}

			}
		}

		private void getWTList(JSONObject jsonObj) {
			String wenti = jsonObj.getString("wenti");
			if (Sys.isNotNull(wenti)) {
				// Example: "A;;B" splits into "A", "", "B"; the empty piece is skipped, giving two
				// items A and B, each with type 2 (not selected).
				String[] wts = wenti.split(";");
				wentiList.clear();
				for (String tmp : wts) {
					if (Sys.isNotNull(tmp)) {
						wentiList.add(BaseData.newInstance("name", tmp).put(
								"type", 2));
					}
				}

			}
		}

		private void getDlList(JSONObject jsonObj) {
			JSONArray dlArray = jsonObj.getJSONArray("addresslist");
			// A missing or empty array leaves dlList as it was.
			if (dlArray != null && dlArray.size() > 0) {
				dlList.clear();
				for (int i = 0; i < dlArray.size(); i++) {
					JSONObject dlObj = dlArray.getJSONObject(i);
					dlList.add(BaseData.newInstance("name",
							Sys.isCheckNull(dlObj.getString("address")))
							.put("type", 2));
				}
			}
		}

		private void GetSmTypeByJson(JSONArray jsonArray) {
			smTypeList.clear();
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String smcode = obj.getString("code");
				String smname = obj.getString("name");
				String smid = obj.getString("id");
				String type = "2";
				// Marks the current pick with type "1" so the picker can show it, and every other
				// entry with "2".
				if (Sys.isNotNull(smTypeValue) && smTypeValue.equals(smcode)) {
					type = "1";
				}
				smTypeList.add(BaseData.newInstance("code", smcode)
						.put("name", smname).put("id", smid).put("type", type));
			}
			String typeListStr = JSON.toJSONString(smTypeList);
			Intent intent = new Intent(ProjectSubmittedActivity.this,
					ShowTypeActivity.class);
			intent.putExtra("data_list", typeListStr);
			intent.putExtra("title", "小类");
			intent.putExtra("typeName", "s");
			// Request code 100 is shared with the big-category picker, and typeName "s" tells
			// onActivityResult which list the pick belongs to.
			startActivityForResult(intent, 100);

		}

		/**
		 * 大类结合转换
		 * 
		 * @param json
		 */
		private void getBigTypeJson(JSONArray json) {
			// Each entry keeps only code and name; onActivityResult adds the type flag once a pick
			// is made.
			if (json != null && json.size() > 0) {
				for (int i = 0; i < json.size(); i++) {
					JSONObject obj = json.getJSONObject(i);
					String code = obj.getString("code");
					String name = obj.getString("name");
					bTypeList.add(BaseData.newInstance("code", code).put(
							"name", name));
				}
			} else {
				ToastShow("无数据");
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			ToastShow("服务异常，请稍后重试");
			hideProgress();
		}
	};

	private class TypeSelectListener implements
			TypeDialogFragment.ItemSelectClickListener {

		@Override
		public void select(BaseData baseData, int type) {
			// Type 1 is a big-category pick and clears the small category, because small codes
			// depend on the big one; type 2 sets the small category.
			if (type == 1) {
				bTypeView.setText(baseData.getKey("name").toString());
				bigTypeValue = baseData.getKey("code").toString();// 设置选中的大类值

				// 设置小类为未选择状态
				smTypeView.setText("请选择小类");
				smTypeValue = "";
			}
			if (type == 2) {
				smTypeView.setText(baseData.getKey("name").toString());
				smTypeValue = baseData.getKey("code").toString();
			}
		}
	}

	/**
	 * 上报点击事件
	 */
	private class UpDataOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The button is hidden and the blocking dialog shown first; each validation
				// failure throws, and the catch shows the message as a toast, brings the button
				// back and dismisses the dialog.
				updataBtn.setVisibility(View.GONE);
				dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
				int photoCount = 0;
				// Example: photos of types 1, 3 and 2 with minImageNum = 2 give photoCount = 2,
				// which passes.
				for (int i = 0; i < photo_list.size(); i++) {
					int type = photo_list.get(i).getType();// 点位类型
					if(type!=3){
						photoCount=photoCount+1;
					}
				}
				if(photoCount<minImageNum){
					throw new NullPointerException("图片数量低于最少图片限制，请多上报几张图片");
				}
				if (Sys.isNull(bigTypeValue)) {
					throw new NullPointerException("请选择大类");
				}

				if (Sys.isNull(smTypeValue)) {
					throw new NullPointerException("请选择小类");
				}
				StringBody wentiUserBody;
				StringBody smTypeBody;
				StringBody bigTypeBody;
				StringBody addressUserBody;
				StringBody addressSelectBody;
				StringBody userNameBody;
				StringBody latitudeBody;
				StringBody longitudeBody;
				StringBody lacafalgBody;
				StringBody zhuantiidBody;
				StringBody rewardpointtypeidBody;// 激励ID
				StringBody wentiStrBody;

				bigTypeBody = new StringBody(Sys.isCheckNull(bigTypeValue),
						Charset.forName("UTF-8"));
				smTypeBody = new StringBody(Sys.isCheckNull(smTypeValue),
						Charset.forName("UTF-8"));
				StringBuilder wentiStr = new StringBuilder();
				// Selected problems (type 1) are joined with a trailing separator, e.g. A and C
				// give "A;C;".
				for (BaseData tmp : wentiList) {
					int type = (Integer) tmp.getKey("type");
					if (type == 1) {
						wentiStr.append(tmp.getKey("name").toString() + ";");
					}
				}
				if (wentiStr.toString().length() > 0 || wentiType == 0) {
					wentiStrBody = new StringBody(
							Sys.isCheckNull(wentiStr.toString()),
							Charset.forName("UTF-8"));
				} else {
					throw new NullPointerException("请选择上报内容");
				}

				String wentiUser = wentiDescEditView.getText().toString();
				wentiUserBody = new StringBody(Sys.isCheckNull(wentiUser),
						Charset.forName("UTF-8"));

				String addressSelect = "";
				// If several road entries were marked, the last one in list order is sent.
				for (BaseData tmp : dlList) {
					int type = (Integer) tmp.getKey("type");
					if (type == 1) {
						addressSelect = tmp.getKey("name").toString();
					}
				}
				if (Sys.isNull(addressSelect) && addressType != 0) {
					throw new NullPointerException("请选择道路内容");
				}
				addressSelectBody = new StringBody(
						Sys.isCheckNull(addressSelect), Charset.forName("UTF-8"));
				String addressUser = addressDescEditView.getText().toString();

				addressUserBody = new StringBody(Sys.isCheckNull(addressUser),
						Charset.forName("UTF-8"));

				userNameBody = new StringBody(Sys.isCheckNull(username),
						Charset.forName("UTF-8"));
				latitudeBody = new StringBody(Sys.isCheckNull(latitude),
						Charset.forName("UTF-8"));
				longitudeBody = new StringBody(Sys.isCheckNull(longitude),
						Charset.forName("UTF-8"));
				// localeflag and platform always go out as the constant "0".
				lacafalgBody = new StringBody(Sys.isCheckNull("0"),
						Charset.forName("UTF-8"));
				// A missing rewardpointtypeid turns into the text "null" through the string
				// concatenation before Sys.isCheckNull sees it.
				rewardpointtypeidBody = new StringBody(
						Sys.isCheckNull("" + rewardpointtypeid),
						Charset.forName("UTF-8"));
				zhuantiidBody = new StringBody(Sys.isCheckNull(zhuantiid),
						Charset.forName("UTF-8"));
				MultipartEntity entity = new MultipartEntity();
				String client = UrlUnit.GetClient("");
				entity.addPart("client",
						new StringBody(client, Charset.forName("UTF-8")));
				entity.addPart("userName", userNameBody);// 用户名
				entity.addPart("latitude", latitudeBody);// 纬度坐标
				entity.addPart("longitude", longitudeBody);// 经度坐标
				entity.addPart("bigtype", bigTypeBody);// 大类
				entity.addPart("smalltype", smTypeBody);// 小类
				entity.addPart("wenti", wentiStrBody);/* 上报内容 */
				entity.addPart("description", wentiUserBody);// 上报内容补充
				entity.addPart("road", addressSelectBody);// 道路
				entity.addPart("address", addressUserBody);// 道路补充
				entity.addPart("localeflag", lacafalgBody);// 上报地图标识
				entity.addPart("platform", new StringBody("0",
						Charset.forName("UTF-8")));
				entity.addPart("rewardpointtypeid", rewardpointtypeidBody);
				entity.addPart("zhuantiid", zhuantiidBody);

				// Part numbers follow list positions, so type-3 entries leave gaps: types 1, 3, 1
				// produce image1 and image3. Every entry still builds a FileBody, even one that is
				// not sent.
				for (int i = 0; i < photo_list.size(); i++) {
					int j = i + 1;
					int type = photo_list.get(i).getType();// 点位类型
					String fileName = photo_list.get(i).getName();// 图片名称
					// The record time is the file name without its extension, e.g. "abc.jpg" gives
					// "abc"; a name without a dot makes substring throw, and the catch turns that
					// into a toast.
					String recordTime = fileName.substring(0,
							fileName.lastIndexOf("."));
					File file = photo_list.get(i).getFile();
					FileBody fileBody = new FileBody(file);
					// 拍照
					if (type != 3) {
						StringBody typeBody = new StringBody(type + "",
								Charset.forName("UTF-8"));
						StringBody recordTimeBody = new StringBody(recordTime,
								Charset.forName("UTF-8"));
						entity.addPart("image" + j + "Type", typeBody);
						entity.addPart("image" + j + "RecordTime",
								recordTimeBody);
						entity.addPart("image" + j, fileBody);
					}

				}
				// The result comes back as a message on the handler field, which restores the
				// button.
				HttpFileUp
						.fileuploadpost(
								"http://cityreport.example/szcgServices/service/eventZhuanti/eventZhuantiReport.do",
								entity, handler);

			} catch (Exception e) {
				ToastShow(Sys.isCheckNull(e.getMessage()));
				updataBtn.setVisibility(View.VISIBLE);
				dialogFragment.dismiss();
			}

		}
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_project;
	}

	@Override
	public String getHeadTitle() {
		return "专题报送";
	}

	private class MyTakingPicListener implements
			TakingPicturesFragment.TakingPicturesListener {

		@Override
		public void photoItem(Db_Photo db_Photo) {
			// tmpPhoto remembers the latest photo so that a rejected fix can remove it. The
			// coordinates are activity-wide, so the upload sends the latest fix for all photos.
			tmpPhoto = db_Photo;
			photo_list.add(tmpPhoto);
			if (db_Photo.getType() == 1) {
				showTipDialog("正在获取GPS点位信息");
				// Uses the service set up in onStart; the delayed 200 starts the retry loop in
				// case no callback arrives.
				locationService.requestLocation();
				handlerUI.sendEmptyMessageDelayed(200, 5000);
			}
		}

		@Override
		public void deleteItem(Db_Photo db_Photo) {
			photo_list.remove(db_Photo);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A reply code of 200 deletes the saved images under SAVED_IMAGE_DIR_PATH, opens the
			// case list and finishes; any other code only shows the server's mess text and brings
			// the button back.
			case 98880:
				JSONObject resultObj = JSONObject.parseObject(msg.obj
						.toString());
				int code = resultObj.getIntValue("code");
				ToastShow(resultObj.getString("mess"));
				if (code == 200) {
					Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
					Intent intent = new Intent();
					intent.putExtra("url", "http://cityreport.example/szcgServices/service/dossier/eventlisttwo1.do?iswx=0");
					intent.putExtra("title", "我的案卷");
					intent.putExtra("goBackType", "3");
					intent.putExtra("status", "1");
					intent.putExtra(
							"redirectActivity",
							"com.galsavio.szwcg.project.ProjectSubmittedListActivity");
					intent.setClass(ProjectSubmittedActivity.this,
							EventlistWebViewList.class);
					startActivity(intent);
					finish();
					hideProgress();
				}
				dialogFragment.dismiss();
				updataBtn.setVisibility(View.VISIBLE);


				break;
			// Here msg.obj carries text that is shown as it is.
			case 88888:
				updataBtn.setVisibility(View.VISIBLE);
				ToastShow(msg.obj.toString());
				dialogFragment.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private class TypeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bigTypebtn:
				// The big list is passed as JSON, and typeName "b" marks the pick as a big
				// category when it returns.
				String bTypeListStr = JSON.toJSONString(bTypeList);
				Intent intent = new Intent(ProjectSubmittedActivity.this,
						ShowTypeActivity.class);
				intent.putExtra("data_list", bTypeListStr);
				intent.putExtra("title", "大类");
				intent.putExtra("typeName", "b");
				startActivityForResult(intent, 100);
				break;
			case R.id.smTypebtn:
				// The small list is fetched from the chosen big code, so without one the request
				// is not sent.
				if (Sys.isNull(bigTypeValue)) {
					ToastShow("请选择大类");
					return;
				}
				loadSmTypeData();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Only request 100 with result 200 changes anything; any other result, such as leaving the
		// picker, keeps the current picks.
		if (requestcode == 100) {
			if (resultcode == 200) {
				String code = data.getStringExtra("code");
				code = Sys.isCheckNull(code);
				String typeName = data.getStringExtra("typeName");
				// Example: a returned code "03" marks the entry coded "03" as type "1", shows its
				// name and marks all others "2". A code that matches no entry leaves the label
				// unchanged but still marks every entry "2".
				if ("b".equals(typeName)) {
					for (BaseData baseData : bTypeList) {
						String codes = baseData.getKey("code").toString();
						if (codes.equals(code)) {
							bTypeView.setText(baseData.getKey("name")
									.toString());
							bigTypeValue = codes;
							baseData.put("type", "1");
						} else {
							baseData.put("type", "2");
						}
					}
					// A new big category always clears the small one, which must be picked again.
					smTypeView.setText("请选择小类");
					smTypeValue = "";
				} else if ("s".equals(typeName)) {
					for (BaseData baseData : smTypeList) {
						String codes = baseData.getKey("code").toString();
						if (codes.equals(code)) {
							smTypeView.setText(baseData.getKey("name")
									.toString());
							smTypeValue = baseData.getKey("code").toString();
							baseData.put("type", "1");
						} else {
							baseData.put("type", "2");
						}
					}

				}
			}

		}

	}

	private class WTGridViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BaseData baseData = wentiList.get(position);
			// Toggles between 1 (selected) and 2, so problems allow any number of picks; the list
			// is then handed back to the adapter.
			int type = ((Integer) baseData.getKey("type")).intValue();
			if (type == 1) {
				type = 2;
			} else {
				type = 1;
			}
			baseData.put("type", type);
			wentiList.set(position, baseData);
			gridViewAdapter.refresh(wentiList);
		}
	}

	private class DLGridViewItemClickLisener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BaseData baseData = dlList.get(position);
			String name = (String) baseData.getKey("name");
			// Single selection by name: the tapped entry and any entry sharing its name get type
			// 1, and all others get 2.
			for (BaseData tmp : dlList) {
				if (name.equals(tmp.getKey("name").toString())) {
					tmp.put("type", 1);
				} else {
					tmp.put("type", 2);
				}
			}
			dlList.set(position, baseData);
			dlGridViewAdapter.refresh(dlList);
		}
	}

	private class editTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows a count such as "45/200"; past 200 characters only a toast appears and the
			// text is kept.
			int length = s.length();
			if (length <= 200) {
				wentiDescEditViewNum.setText(length + "/200");
			} else {
				Sys.showToast("字数超过200");
				wentiDescEditViewNum.setText(length + "/200");
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Past 5 lines, one character is removed. With a collapsed caret between 1 and
			// length−1 it is the one before the caret, e.g. "abcdef" with the caret at 3 becomes
			// "abdef"; otherwise it is the last character.
			if (wentiDescEditView.getLineCount() > 5) {
				String str = s.toString();
				int selectionStart = wentiDescEditView.getSelectionStart();
				int selectionEnd = wentiDescEditView.getSelectionEnd();

				if (selectionStart != selectionEnd
						|| selectionStart >= str.length() || selectionStart < 1) {
					str = str.substring(0, s.length() - 1);
				} else {
					str = str.substring(0, selectionStart - 1)
							+ str.substring(selectionStart);
				}
				// setText fires the watchers again, so the counter updates for the shortened text;
				// the caret is then moved to the end.
				wentiDescEditView.setText(str);
				wentiDescEditView.setSelection(wentiDescEditView.getText()
						.length());
			}
		}
	}

	/**
	 * Applies the same 200-character counter and 5-line trimming rules to the address field.
	 */
	private class AddresseditTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = s.length();
			if (length <= 200) {
				addressDescEditViewNum.setText(length + "/200");
			} else {
				Sys.showToast("字数超过200");
				addressDescEditViewNum.setText(length + "/200");
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (addressDescEditView.getLineCount() > 5) {
				String str = s.toString();
				int selectionStart = addressDescEditView.getSelectionStart();
				int selectionEnd = addressDescEditView.getSelectionEnd();

				if (selectionStart != selectionEnd
						|| selectionStart >= str.length() || selectionStart < 1) {
					str = str.substring(0, s.length() - 1);
				} else {
					str = str.substring(0, selectionStart - 1)
							+ str.substring(selectionStart);
				}
				addressDescEditView.setText(str);
				addressDescEditView.setSelection(addressDescEditView.getText()
						.length());
			}
		}
	}

}

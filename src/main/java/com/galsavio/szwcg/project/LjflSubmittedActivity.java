/*
 * Runs a form for reporting a mixed waste-collection incident: three picture fragments feed one
 * shared media list, two text fields show live length counters, a web page returns a time range,
 * and a location service records the reporter's coordinates. Submitting is two-step: checkIsSubmit
 * validates the form and posts the activity's uuid to a check endpoint. A 200 reply makes
 * jsonHttpResponseHandler call submit, which uploads a multipart entity whose result comes back to
 * `handler`. Location runs from onStart; the location button asks for a fresh fix and arms a
 * fallback message on handlerUI, which onReceiveLocation cancels.
 */
package com.galsavio.szwcg.project;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.Poi;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.domin.Db_Photo;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.Fragment.TakingPicturesFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.PermissionIsOpenUtil;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.view.NullMenuEditText;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：LjflSubmittedActivity
 * 类描述：垃圾分类事件上报操作类
 */

public class LjflSubmittedActivity extends SetLayoutSZCGCommonActivity {
	
	/**
	 * Directory handed to Sys.deleteLOcalPhoto once the upload handler sees code "200".
	 */
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";
	
	private String username;
	private SharedPreferences sp = null;
	/**
	 * Shared by all three picture fragments through MyTakingPicListener; checkIsSubmit counts its
	 * entries by type and submit uploads each entry's file in list order.
	 */
	private final List<Db_Photo> photo_list = new ArrayList<Db_Photo>();
	
	//定位信息相关参数
	private int type = 0;//定位结果类型
	/**
	 * Written only when a fix has the GPS result type.
	 */
	private int satelliteNumber = 0;//卫星数目
	/**
	 * Null until the first accepted fix, then overwritten by each one; submit passes it through
	 * Sys.isCheckNull before sending.
	 */
	private String latitude ;//纬度
	private String longitude ;//经度
	private String country;//国家名
	private Db_Photo tmpPhoto;//图片对象
	private StringBuilder tmpStr;//定位信息拼接对象
	/**
	 * Fix time exactly as the location SDK reports it; sent as "nowstarttime" and shown by message
	 * 100.
	 */
	private String time;//时间
	/**
	 * statime and endtime are filled only by onActivityResult, and checkIsSubmit refuses to post
	 * unless both are non-empty.
	 */
	private String statime="";//开始时间
	private String endtime="";//结束时间
	/**
	 * Fix time converted by Sys.stringDateToLong on every accepted fix.
	 */
	private long updateGpsTime;
	/**
	 * Created once per activity instance and sent as "onlyid" with both the check request and the
	 * upload, so a retry from the failure dialog reuses the same id.
	 */
	private String uuid="";//获取 uuid码，防止多次提交
	
	/**
	 * Limited by its watcher to 3 visible lines, with a 100-character counter.
	 */
	private NullMenuEditText inputljflAddress;//地址描述
	/**
	 * Limited by its watcher to 5 visible lines, with a 200-character counter.
	 */
	private NullMenuEditText inputljflcontent;//具体描述
	
	private TextView inputljflAddressNum; //地址汉字个数控制
	private TextView inputljflcontentNum; //内容描述汉字个数控制
	private TextView textViewlocalhost;
	private TextView textViewtime;
	private TextView textviewtimequantum;
	private NullMenuEditText inputreplayname;// 上报人姓名
	private NullMenuEditText inputreplayphone; // 上报人联系电话
	private LinearLayout hysbsdxq; //选取试点小区

	/**
	 * Opens the time-range page for result code 100.
	 */
	private RelativeLayout inputtime; // 选择时间段
	
	// 案卷上报button 控制，防止多次点击上报
	private Button ljflSubmitBtn;
	
	/**
	 * Only the first fragment is built without a mode argument; the video fragments pass 1 and 2,
	 * and each allows one item.
	 */
	private TakingPicturesFragment takingPicturesFragmentimage;//添加图片
	private TakingPicturesFragment takingPicturesFragmentvideo;//添加视频
	private TakingPicturesFragment takingPicturesFragmentvilagevideo;//添加乡村视频
	
	/**
	 * Built in initHandler; it handles only the check-endpoint reply and calls submit when the
	 * server allows the report.
	 */
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;
	/**
	 * Non-cancelable progress dialog shown after the check request is posted; every failure or
	 * result path dismisses it.
	 */
	private BlackDialogFragment dialogFragment;
	/**
	 * Null means stopped: both start methods act only while it is null, and stopLocationService
	 * sets it back to null.
	 */
	private LocationService locationService;	

	/**
	 * Counts location-button taps made while GPS is on; from the second tap on, a confirm dialog
	 * warns that the stored position will be replaced.
	 */
	private int localhostbtnnumber=0; 
	private LinearLayout hhsbguize; 
	private Button btnlocalhost;
	
	/**
	 * Message 100 redraws the recorded coordinates from the fields. Message 200 is a fallback
	 * timer. It restarts the location service in battery-saving mode and re-arms itself every 8 s.
	 * The timer is cancelled when onReceiveLocation fires or the activity is destroyed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlerUI=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==100){
				textViewlocalhost.setText("当前位置已记录:"+longitude+","+latitude);
				textViewtime.setText("纪录时间:"+time);
			}			
			
			if(msg.what==200){ //200 这里是定位中低功耗
				// stopLocationService nulls the field first, so the null check in
				// startLocationService1 passes and the battery-saving option is actually applied
				// on the restart.
				stopLocationService();
				startLocationService1();
				handlerUI.sendEmptyMessageDelayed(200, 8000);
			}
		}
	};
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_ljsb;
	}

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// Reads the logged-in user name, sent as "userName"; it falls back to an empty string if
		// none is stored.
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		username = sp.getString("userName", "");
		
		// A new id per activity instance, so leaving and reopening the form produces a separate
		// report id.
		uuid=UUID.randomUUID().toString();
		
		// The grant callback below has only a default branch, so granting a permission triggers no
		// extra work here.
		PermissionUtils.requestMultiPermissions(LjflSubmittedActivity.this, mPermissionGrant);
		// Builds the response handler before initView wires the submit button, so it exists before
		// any submit click can post.
		initHandler();
		initView();
	}

	@Override
	public String getHeadTitle() {
		return "混合收运举报";
	}

	/**
	 * Creates the progress dialog, adds the three picture fragments to their containers and
	 * attaches listeners to the inputs and buttons.
	 */
	public void initView(){		
		dialogFragment = new BlackDialogFragment("数据上报中，请稍等···", this);		
		dialogFragment.setCancelable(false);
				
		//添加图片
		FragmentManager faManagerimage = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = faManagerimage.beginTransaction();
        // Each fragment gets its own MyTakingPicListener, but all of them add to and remove from
        // the same photo_list.
        takingPicturesFragmentimage = new TakingPicturesFragment(new MyTakingPicListener());
        takingPicturesFragmentimage.setMaxNum(1);
        fragmentTransaction.add(R.id.taking_image, takingPicturesFragmentimage);
        fragmentTransaction.commit();
        //添加视频
        FragmentManager faManagervideo = getSupportFragmentManager();
        FragmentTransaction fragmentTransactionwideo = faManagervideo.beginTransaction();
        takingPicturesFragmentvideo = new TakingPicturesFragment(new MyTakingPicListener(),1);
        takingPicturesFragmentvideo.setMaxNum(1);
        fragmentTransactionwideo.add(R.id.taking_video, takingPicturesFragmentvideo);
        fragmentTransactionwideo.commit();
        //添加乡村视频
        FragmentManager vilageManagervideo = getSupportFragmentManager();
        FragmentTransaction fragmentTransactionvilagevideo = vilageManagervideo.beginTransaction();
        takingPicturesFragmentvilagevideo = new TakingPicturesFragment(new MyTakingPicListener(),2);
        takingPicturesFragmentvilagevideo.setMaxNum(1);
        fragmentTransactionvilagevideo.add(R.id.village_video, takingPicturesFragmentvilagevideo);
        fragmentTransactionvilagevideo.commit();
        
        inputljflAddress=(NullMenuEditText)findViewById(R.id.inputljflAddress);
        inputljflAddressNum=(TextView)findViewById(R.id.inputljflAddressNum);
        inputljflAddress.addTextChangedListener(new inputljflAddresseditTextChangeListener());
        
        inputljflcontent=(NullMenuEditText)findViewById(R.id.inputljflcontent);
        inputljflcontentNum=(TextView)findViewById(R.id.inputljflcontentNum);
        inputljflcontent.addTextChangedListener(new inputljflcontenteditTextChangeListener());
        
        textViewlocalhost=(TextView)findViewById(R.id.textViewlocalhost);
        textViewtime=(TextView)findViewById(R.id.textViewtime);
        textviewtimequantum=(TextView)findViewById(R.id.textviewtimequantum);
        inputreplayname=(NullMenuEditText)findViewById(R.id.inputreplayname);
        inputreplayphone=(NullMenuEditText)findViewById(R.id.inputreplayphone);
        
        hysbsdxq=(LinearLayout)findViewById(R.id.hysbsdxq);//试点小区信息
        hysbsdxq.setOnClickListener(new sdxqOnclickListener());
        
        inputtime=(RelativeLayout)findViewById(R.id.inputtime);//选择时间段
        inputtime.setOnClickListener(new timeOnclickListener());
        
        hhsbguize=(LinearLayout)findViewById(R.id.hhsbguize);//垃圾上报规则
        hhsbguize.setOnClickListener(new hhsygzOnclickListener());

        btnlocalhost=(Button)findViewById(R.id.btnlocalhost);//点击获取地址信息
        btnlocalhost.setOnClickListener(new localhostOnclickListener());
        
        ljflSubmitBtn = (Button) findViewById(R.id.ljflSubmit);
        ljflSubmitBtn.setOnClickListener(new submitOnclickListener());
        
	}
	

	
	/**
	 * Forwards the system result to PermissionUtils, which reports grants to mPermissionGrant.
	 */
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtils.requestPermissionsResult(LjflSubmittedActivity.this, requestCode, permissions, grantResults, mPermissionGrant);
	}
	 
	/**
	 * Only a default branch exists, so every request code falls through with no action.
	 */
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() { 
		@Override
		public void onPermissionGranted(int requestCode, int permission) {
			switch (requestCode) {
			default:
				break;
			} 
		} 
	}; 
	
	@Override
	protected void onStart() {
		super.onStart();
		startLocationService();
	}
	
	/**
	 * Takes the application's shared service and picks options from the "from" extra: 0 (also the
	 * default) uses the default client option, 1 uses getOption, and any other value keeps
	 * whatever option the service already has. It then registers mListener and starts the SDK.
	 */
	public void startLocationService() {
		Log.i("glm", "startLocationService");
		if (locationService == null) {
			locationService = ((SZWCG_Application) getApplication()).locationService;
			int type = getIntent().getIntExtra("from", 0);
			if (type == 0) {
				locationService.setLocationOption(locationService.getDefaultLocationClientOption());// 默认的
			} else if (type == 1) {
				locationService.setLocationOption(locationService.getOption());
			}

			locationService.registerListener(mListener);// 注册监听
			locationService.start();// 定位SDK
		} 
	}
	
	/**
	 * Same as startLocationService except that "from" = 0 selects the battery-saving option; only
	 * the handlerUI fallback timer calls it.
	 */
	public void startLocationService1() {
		Log.i("glm", "startLocationService");
		if (locationService == null) {
			locationService = ((SZWCG_Application) getApplication()).locationService;
			int type = getIntent().getIntExtra("from", 0);
			if (type == 0) {
				locationService.setLocationOption(locationService.getDefaultLocationClientOptionLocationMode_Battery_Saving());// 默认的 低功耗定位
			} else if (type == 1) {
				locationService.setLocationOption(locationService.getOption());
			}

			locationService.registerListener(mListener);// 注册监听
			locationService.start();// 定位SDK
		} 
	}
	
	/**
	 * Unregisters the listener, stops the service and clears the field; if the field is already
	 * null, the exception is caught and only logged.
	 */
	public void stopLocationService() {
		try {
			locationService.unregisterListener(mListener);
			locationService.stop();
			locationService = null;	
		} catch (Exception e) {
			Log.i("glm", "stopLocationService_exception");
		}
		
		Log.i("glm", "stopLocationService");
	}

	// 监听定位是否成功
	int locationCount = 0;
	/**
	 * Receives fixes from the location SDK: it cancels the fallback timer, stores the coordinates
	 * and time, shows prompts or toasts by result type, and always closes the tip dialog.
	 */
	private BDLocationListener mListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("BDLocation", "定位反馈--定位时间="+(location != null ? location.getTime() : null));
			try {
				// Any callback, even a failed one, cancels the pending message 200, so the
				// battery-saving restart runs only while no fix arrives at all.
				handlerUI.removeMessages(200);
			} catch (Exception e) {
				
			}
			
			try {
				// A null location or a server error skips the whole block and goes to the else
				// branch, which asks handlerts to show the GPS settings prompt.
				if (location != null && (location.getLocType() != BDLocation.TypeServerError)) {// 没出错
					// A usable fix can still come from network positioning, so the GPS prompt
					// appears even when the fix succeeded.
					if (!PermissionIsOpenUtil.isGpsOpen(LjflSubmittedActivity.this)) {
						PermissionUtils.openGPSSetting(LjflSubmittedActivity.this, "为了提高地址定位准确性，请您打开GPS。", null);
					}
					
					StringBuffer sb = new StringBuffer(256);
					sb.append("\nlatitude : ");// 纬度
					sb.append(location.getLatitude());
					sb.append("\nlontitude : ");// 经度
					sb.append(location.getLongitude());
					sb.append("\nCountry : ");// 国家信息
					country = location.getCountry();
					sb.append(location.getCountry());
					sb.append("\ncitycode : ");// 城市编码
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
					sb.append("\nlocationdescribe: ");
					sb.append(location.getLocationDescribe());// 位置语义化信息
					sb.append("\nPoi: ");

					tmpStr = new StringBuilder();

					// Every accepted fix overwrites the stored coordinates and time, whatever its
					// type; an offline fix, for example, also replaces them.
					type = location.getLocType();
					latitude = String.valueOf(location.getLatitude());
					longitude = String.valueOf(location.getLongitude());
					time = String.valueOf(location.getTime());
					updateGpsTime = Sys.stringDateToLong(location.getTime());
					tmpStr.append("latitude:" + latitude + "-longitude:"
							+ longitude + "-Time:" + location.getTime());
					locationCount++;

					// Appends the names of any nearby points of interest, separated by semicolons.
					if (location.getPoiList() != null&& !location.getPoiList().isEmpty()) {
						for (int i = 0; i < location.getPoiList().size(); i++) {
							Poi poi = location.getPoiList().get(i);
							sb.append(poi.getName() + ";");
						}
					}

					// The later branches handle each result type: GPS and network fixes are logged
					// with their accuracy radius, an offline fix opens the mobile-data settings
					// prompt, and the exception types show an explanatory toast.
					if (type == BDLocation.TypeGpsLocation) {// GPS定位结果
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
						if (Sys.isNull(latitude) || Sys.isNull(longitude)) {
							latitude = String.valueOf(location.getLatitude());
							longitude = String.valueOf(location.getLongitude());
							time = String.valueOf(location.getTime());
						}
						Log.i("BDLocation", "GPS定位--定位时间："+ location.getTime() + "--定位精度："+ location.getRadius());
					} else if (type == BDLocation.TypeNetWorkLocation) {// 网络定位结果
						if (location.hasAltitude()) {// *****如果有海拔高度*****
							sb.append("\nheight : ");
							sb.append(location.getAltitude());// 单位：米
						}
						sb.append("\noperationers : ");// 运营商信息
						sb.append(location.getOperators());
						sb.append("\ndescribe : ");
						tmpStr.append("定位结果：网络定位--定位精度："+ location.getRadius());
						if (Sys.isNull(latitude) || Sys.isNull(longitude)) {
							latitude = String.valueOf(location.getLatitude());
							longitude = String.valueOf(location.getLongitude());
							time = String.valueOf(location.getTime());
						}
						Log.i("BDLocation", "网络定位--定位时间："+ location.getTime()+ "--定位精度："+ location.getRadius());
					} else if (type == BDLocation.TypeOffLineLocation) {// 离线定位结果
						// An offline result means no network was used, so the user is asked to
						// enable mobile data for a more precise fix.
						PermissionUtils.openDataRomingSeting(LjflSubmittedActivity.this, "为了更好地处理您的问题，请连接网络，获取更精准的定位", null);
						Log.i("BDLocation", "离线定位--定位时间："+ location.getTime()+ "--定位精度："+ location.getRadius());
					} else if (type == BDLocation.TypeServerError) {
						Sys.showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
					} else if (type == BDLocation.TypeNetWorkException) {
						Sys.showToast("网络不同导致定位失败，请检查网络是否通畅");
					} else if (type == BDLocation.TypeCriteriaException) {
						Sys.showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
					}
				} else {
					// Sent through handlerts instead of opening the prompt directly from the
					// callback.
					Message msg = new Message();
					msg.what = deleteMsg;
					handlerts.sendMessage(msg);				
				}	
			} catch (Exception e) {}
			
			finally{
				// Runs even when an exception was swallowed above, so the "getting GPS position"
				// tip never stays on screen after a callback.
				dismissTipsDialog();
			}

		}

		@Override
		public void onConnectHotSpotMessage(String hotSpotMessage, int state) {
			Log.i("glm","onConnectHotSpotMessage");
		}
	};
	
	/**
	 * Code that handlerts treats as "no usable fix, prompt for GPS".
	 */
	private int deleteMsg = 1212;
	@SuppressLint("HandlerLeak")
	Handler handlerts = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == deleteMsg) {
				PermissionUtils.openGPSSetting(LjflSubmittedActivity.this, "为了提高地址定位准确性，请您打开GPS。", null);					
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		handlerUI.removeMessages(200);
		stopLocationService();
	}		
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("glm", "onPause");
	}
	
	
	
	/**
	 * Handles the time-range page opened with request code 100; the "time" extra holds the start
	 * and end joined by a comma.
	 */
	@Override
	protected void onActivityResult(int requestcode, int resultcode,
			Intent intent) {
		super.onActivityResult(requestcode, resultcode, intent);
		if (requestcode == 100 && intent != null) {
			statime = "";
			endtime = "";
			// Example: "a,b" gives statime a and endtime b; "a" gives only statime, so
			// checkIsSubmit later rejects the empty endtime. A string made only of commas, such as
			// ",", splits to an empty array and reaches the toast.
			String[] times = Sys.isCheckNull(intent.getStringExtra("time")).split(",");
			if (times.length > 0) {
				if (times.length > 1) {
					statime = times[0];
					endtime = times[1];
				} else {
					statime = times[0];
				}

				textviewtimequantum.setText(statime + " 至 " + endtime);
			} else {
				Toast.makeText(this, "您未选择时间，上报请选择时间段", 1000).show();
			}
		}
	}
	
	/**
	 * Fragment callbacks keep photo_list in step with what the user selected or deleted.
	 */
	private class MyTakingPicListener implements TakingPicturesFragment.TakingPicturesListener {
		@Override
		public void photoItem(Db_Photo db_Photo) {// 点击表示选中
			tmpPhoto = db_Photo;
			// Entries are never deduplicated, so the same item reported twice is counted and
			// uploaded twice.
			photo_list.add(tmpPhoto);
		}

		@Override
		public void deleteItem(Db_Photo db_Photo) {
			// 点击删除按钮删除照片
			photo_list.remove(db_Photo);
		}
	}

	/**
	 * Reacts only to the check endpoint and only while isExist() is true: 200 continues with
	 * submit, while the dialog and button stay as they are until the upload answers. 400 shows the
	 * message and opens the report list page before finishing. Any other code shows the message
	 * and lets the user try again.
	 */
	private void initHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
			}
			
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(response);
				
				// The URL test limits this handler to replies from the uuid check request.
				if(isExist() && getRequestURI().toString().contains("http://cityservice.example/szcgServices/service/garbagereport/findByonlyid.do")){
					try {
						int code = response.getInt("code");					
						String mess = response.getString("mess");
						if(code == 200){
							// The button stays disabled and the dialog stays open here, because
							// the upload handler resets both later.
							submit();							
						}else if(code == 400){
							Sys.showToast(mess);
							ljflSubmitBtn.setClickable(true);
							dialogFragment.dismiss();
							
							Intent intent = new Intent();
							intent.putExtra("url", "http://cityservice.example/suzhoupage/anjuanliebiao.html");
							intent.putExtra("title","垃圾分类");
							intent.putExtra("method", "GET");
							intent.setClass(LjflSubmittedActivity.this, CommonWebViewNoJSBack.class);
							startActivity(intent);
							LjflSubmittedActivity.this.finish();
							
						}else{
							Sys.showToast(mess);
							ljflSubmitBtn.setClickable(true);
							dialogFragment.dismiss();
						}						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error, JSONObject errorResponse) {
				// A request failure or no response dismisses the dialog and re-enables the button
				// so the user can submit again.
				super.onFailure(statusCode, error, errorResponse);
				if(isExist()){
					dialogFragment.dismiss();
					ljflSubmitBtn.setClickable(true);
					Sys.showToast("请求服务器无响应,请稍后重试");
				}
			}
		};
	}
	
	/**
	 * Builds a multipart body of UTF-8 text fields plus one file part per photo_list entry and
	 * posts it with HttpFileUp; the outcome arrives at `handler`.
	 */
	private void submit() {
		// multipart
		try {
			MultipartEntity entity = new MultipartEntity();
			// Each text value goes through Sys.isCheckNull, so null fields such as the coordinates
			// before any fix are converted before they are sent.
			StringBody userNameBody = new StringBody(Sys.isCheckNull(username),Charset.forName("UTF-8"));
			String replayphone=inputreplayphone.getText().toString();
			StringBody replayphoneBody = new StringBody(Sys.isCheckNull(replayphone),Charset.forName("UTF-8"));
			String replayname=inputreplayname.getText().toString();
			StringBody replaynameBody = new StringBody(Sys.isCheckNull(replayname),Charset.forName("UTF-8"));
			String ljflAddress=inputljflAddress.getText().toString();
			StringBody ljflAddressBody = new StringBody(Sys.isCheckNull(ljflAddress),Charset.forName("UTF-8"));
			String ljflcontent=inputljflcontent.getText().toString();
			StringBody inputljflcontentBody = new StringBody(Sys.isCheckNull(ljflcontent),Charset.forName("UTF-8"));
			StringBody latitudeBody = new StringBody(Sys.isCheckNull(latitude),Charset.forName("UTF-8"));
			StringBody longitudeBody = new StringBody(Sys.isCheckNull(longitude),Charset.forName("UTF-8"));
			StringBody timeBody = new StringBody(Sys.isCheckNull(time),Charset.forName("UTF-8"));
			StringBody statimeBody = new StringBody(Sys.isCheckNull(statime),Charset.forName("UTF-8"));
			StringBody endtimeBody = new StringBody(Sys.isCheckNull(endtime),Charset.forName("UTF-8"));
			StringBody uuidBody = new StringBody(Sys.isCheckNull(uuid),Charset.forName("UTF-8"));
			
			entity.addPart("replayname", replaynameBody);
			entity.addPart("replayphone", replayphoneBody);
			entity.addPart("userName", userNameBody);
			entity.addPart("address", ljflAddressBody);
			entity.addPart("description", inputljflcontentBody);
			entity.addPart("latitude", latitudeBody);
			entity.addPart("longitude", longitudeBody);
			entity.addPart("nowstarttime", timeBody);
			entity.addPart("findstarttime", statimeBody);
			entity.addPart("findendtime", endtimeBody);
			entity.addPart("onlyid", uuidBody);
			// Sent as a fixed "0" with every report.
			entity.addPart("isApp", new StringBody("0", Charset.forName("UTF-8")));
			
			//图片视频上传
			int imageNumber = 0;//图片序号
			int videoNumber = 0;//视频序号
			for(int i = 0; i < photo_list.size();i++){
				int type = photo_list.get(i).getType();
				// Read while the body is being built, so every item gets the upload time, not the
				// capture time.
				String recordTime = String.valueOf(System.currentTimeMillis());//图片或视频采集时间
				File file = photo_list.get(i).getFile();
				FileBody fileBody = new FileBody(file);
				if(type != 3 || type != 6){
					// Types 5 and 7 are sent as video parts; every other type is sent as an image
					// part.
					if(type == 5 || type == 7){//视频
						videoNumber += 1;
						StringBody typeBody = new StringBody(String.valueOf(type), Charset.forName("UTF-8"));
						StringBody recordTimeBody = new StringBody(recordTime, Charset.forName("UTF-8"));
						entity.addPart("video" + videoNumber + "Type", typeBody);
						entity.addPart("video" + videoNumber + "RecordTime", recordTimeBody);
						entity.addPart("video" + videoNumber, fileBody);
					}else{//图片
						imageNumber += 1;
						StringBody typeBody = new StringBody(String.valueOf(type), Charset.forName("UTF-8"));
						StringBody recordTimeBody = new StringBody(recordTime, Charset.forName("UTF-8"));
						entity.addPart("image" + imageNumber + "Type", typeBody);
						entity.addPart("image" + imageNumber + "RecordTime", recordTimeBody);
						entity.addPart("image" + imageNumber, fileBody);
					}
				}				
			}
			
			HttpFileUp.fileuploadpost("http://cityservice.example/szcgServices/service/garbagereport/garbageeventreport.do", entity, handler);
		} catch (Exception e) {
			ToastShow(Sys.isCheckNull(e.getMessage()));
			ljflSubmitBtn.setClickable(true);
			dialogFragment.dismiss();
		}

	}

	/**
	 * Receives HttpFileUp results: 98880 carries the server's JSON text, and 88888 reports a
	 * failed upload with a message.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Re-enables submitting for every message before the code is checked.
			ljflSubmitBtn.setClickable(true);
			switch (msg.what) {
			case 98880:
				String messageStr = (String) msg.obj;// 返回的消息
				
				try {
					// "code", "eventCode" and "mess" are all required; if any is missing,
					// getString throws and the catch shows the "network busy" toast.
					JSONObject jsonObject = new JSONObject(messageStr);
					String code = jsonObject.getString("code");// 消息码 成功失败等				
					String eventCode = jsonObject.getString("eventCode");// 返回的事件编号
					String mess = jsonObject.getString("mess");// 错误信息
					if (code.equals("200")) {
						// On success the local media folder is cleared, the event number is shown,
						// and the form is replaced by the report list page.
						Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
						Toast.makeText(LjflSubmittedActivity.this,"案卷上报成功，案卷编号为："+ eventCode + ".等待审核中", Toast.LENGTH_LONG).show();
						
						Intent intent = new Intent();
						intent.putExtra("url", "http://cityservice.example/suzhoupage/anjuanliebiao.html");
						intent.putExtra("title","垃圾分类");
						intent.putExtra("method", "GET");
						intent.setClass(LjflSubmittedActivity.this,
								CommonWebViewNoJSBack.class);
						startActivity(intent);
						LjflSubmittedActivity.this.finish();

					} else if(code.equals("400")){
						Sys.showToast(mess);
						Intent intent = new Intent();
						intent.putExtra("url", "http://cityservice.example/suzhoupage/anjuanliebiao.html");
						intent.putExtra("title","垃圾分类");
						intent.putExtra("method", "GET");
						intent.setClass(LjflSubmittedActivity.this,CommonWebViewNoJSBack.class);
						startActivity(intent);						
						LjflSubmittedActivity.this.finish();
						
					}
					else{
						// Any other code keeps the form open and shows the server message for 6000
						// ms through Sys.showMyToast.
						Sys.showMyToast(
								Toast.makeText(LjflSubmittedActivity.this,mess, Toast.LENGTH_LONG),6000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(LjflSubmittedActivity.this, "网络繁忙，请稍后重试", 
							Toast.LENGTH_LONG).show();
				}

				
				// Runs after every 98880 outcome, including the JSON error path.
				dialogFragment.dismiss();
				break;
				
				
			case 88888:
				Sys.showToast((String) msg.obj);
				dialogFragment.dismiss();
				// Offers a retry or an exit; retry reruns checkIsSubmit with the same uuid, so
				// validation and the server check both run again.
				AlertDialog dialog = new AlertDialog.Builder(LjflSubmittedActivity.this)
				.setTitle("上报提示") // 标题
				.setMessage("案卷上报失败，请检查网络后重试！") // 内容
				.setPositiveButton("重新上报", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,  int which) {
						Log.i("SZWCG","重新报送 "+uuid);
						checkIsSubmit(uuid);
					}
				})
				.setNegativeButton("取消上报", new DialogInterface.OnClickListener(){ //取消键及事件
					// Opens CenteractivityNew without finishing this activity, so the filled form
					// stays on the back stack.
					public void onClick(DialogInterface dialog,  int which) {
						Intent intent = new Intent();
						intent.setClass(LjflSubmittedActivity.this,CenteractivityNew.class);
						startActivity(intent);
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();					
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * Checks the form in a fixed order and shows only the first failure as a toast: media counts,
	 * description, address, time range, name, then phone. If all pass, it disables the button,
	 * posts the uuid to the check endpoint and shows the progress dialog. An empty uuid does
	 * nothing.
	 */
	private void checkIsSubmit(String uuid) {//判断是否能上传，根据uuid值
		if(Sys.isNotNull(uuid)){	
			String ljflAddress=inputljflAddress.getText().toString();	
			String ljflcontent=inputljflcontent.getText().toString();
			String ljflreplayphone=inputreplayphone.getText().toString();
			String ljflreplayname=inputreplayname.getText().toString();
			int imageCount = 0;//图片数量
			int videoCount = 0;//视频数量
			// Type 5 counts as video and every other type counts as an image. Example: types [1,
			// 4, 5] give imageCount 2 and videoCount 1, which passes both count checks.
			for(int i = 0;i < photo_list.size();i++){
				int type = photo_list.get(i).getType();
				if(type != 3 || type != 6){
					if(type == 5){
						videoCount += 1;
					}else{
						imageCount += 1;
					}
				}
			}
			
			if(imageCount < 2){
				Sys.showToast("图片数量低于最少图片限制，最少上传2张图片");
			}else if(videoCount < 1){
				Sys.showToast("请上传视频");
			}else if (Sys.isNull(ljflcontent)){
				Sys.showToast("内容描述不能为空");
			}else if(Sys.isNull(ljflAddress)){ //地址信息为空不能提交数据
				Sys.showToast("地址描述不能为空");
			}else if(Sys.isNull(statime)||Sys.isNull(endtime)){ //时间不能为空
				Sys.showToast("发现问题时间不能为空");
			}else if(isLegalName(ljflreplayname)){
				Sys.showToast("请输入正确姓名信息");
				return;
			}else if(isTelPhoneNumber(ljflreplayphone)){				
				Sys.showToast("请输入正确联系电话");
				return;
			}else {				
				// Disabled before the request so repeated taps cannot post twice; the failure and
				// result handlers re-enable it.
				ljflSubmitBtn.setClickable(false);
				//去检测历史现在是否可以提交
				RequestParams params=new RequestParams();
				params.add("onlyid", uuid);
				UMOHttpService.post("http://cityservice.example/szcgServices/service/garbagereport/findByonlyid.do",params,jsonHttpResponseHandler);						
				dialogFragment.show(getSupportFragmentManager(),"dialogFragment");
			}
		}
	}
	
	private class submitOnclickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			checkIsSubmit(uuid);
		}
		

		
	}
	
	
	/**
	 * Request code 100 here must match the code onActivityResult checks.
	 */
	private class timeOnclickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LjflSubmittedActivity.this,
					CommonWebViewNoJSBack.class);
			intent.putExtra("title", "时间选择");
			intent.putExtra("url", "http://cityservice.example/suzhoupage/time.html");
			startActivityForResult(intent, 100);
		}
		
	}
	
	/**
	 * Opens the pilot-community list page in the in-app web view.
	 */
	private class sdxqOnclickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {		
			Intent intent=new Intent();	
			intent.putExtra("url", "http://cityservice.example/szcgServices/service/greenhome/greenhomelist.do");
			intent.putExtra("title", "试点小区信息");
			intent.setClass(LjflSubmittedActivity.this, CommonWebViewNoJSBack.class);					
			startActivity(intent); 
		}
		
	}
	
	/**
	 * Opens the reporting-rules page in the in-app web view.
	 */
	private class hhsygzOnclickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {		
			Intent intent=new Intent();	
			intent.putExtra("url", "http://cityservice.example/suzhoupage/hhsy_gz.html");
			intent.putExtra("title", "混合收运报送规则");
			intent.setClass(LjflSubmittedActivity.this, CommonWebViewNoJSBack.class);					
			startActivity(intent); 
		}		
	}
	
	
	/**
	 * If GPS is off, it only prompts and does not count the tap. Otherwise the first tap requests
	 * a fix right away, and later taps ask for confirmation first. Each request also arms message
	 * 200 after 5 s as a fallback.
	 */
	private class localhostOnclickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!PermissionIsOpenUtil.isGpsOpen(LjflSubmittedActivity.this)) {
				PermissionUtils.openGPSSetting(LjflSubmittedActivity.this, "为了获取更精确的位置信息，请您打开GPS",null);
			} else {
				localhostbtnnumber+=1;
				if(localhostbtnnumber>1){
					AlertDialog dialog = new AlertDialog.Builder(LjflSubmittedActivity.this)
							.setTitle("定位提示") // 标题
							.setMessage("重新定位将覆盖掉上次记录的位置信息") // 内容
							.setPositiveButton("重新定位", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									showTipDialog("正在获取GPS点位信息");
									locationService.requestLocation();	
									// If no fix arrives within 5 s, handlerUI restarts the service
									// in battery-saving mode and checks again every 8 s until a
									// callback comes.
									handlerUI.sendEmptyMessageDelayed(200, 5000);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() { // 取消键及事件
								public void onClick(DialogInterface dialog,int which) {
									 dialog.dismiss();									
								}
							}).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
				else{
					showTipDialog("正在获取GPS点位信息");
					locationService.requestLocation();
					handlerUI.sendEmptyMessageDelayed(200, 5000);
				}			
				
				// Posted right away, so the label shows the coordinates stored at the moment of
				// the tap; onReceiveLocation does not post message 100 itself.
				Message msg = new Message();
				msg.what = 100;
				handlerUI.sendMessage(msg);
			}
		}

	}
	
	// 返回 true 表示号码不合法；只校验长度为 11 位
	public static boolean isTelPhoneNumber(String str) {
		boolean counted = true;
		if (str != null && str.length() == 11) {	
			String regExp = "^1[3|4|5|6|7|8][0-9]\\d{8}$";	
			Pattern p = Pattern.compile(regExp);
			counted = !p.matcher(str).matches();
		}
		return counted;
	}
	
	// 返回 true 表示姓名不合法
	public static boolean isLegalName(String userName) {
		boolean flag = false;
		if (userName.contains("·") || userName.contains("•")) {
			//中间包含分隔符。   
			if (!userName.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")) {
				flag = true;
			}
		} else {
			if (!userName.matches("^[\\u4e00-\\u9fa5]+$")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Updates the "n/100" counter on each change and toasts past 100 without trimming the text;
	 * afterTextChanged removes characters while the field wraps to more than 3 lines.
	 */
	private class inputljflAddresseditTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length=s.length();
			if(length<=100){
				inputljflAddressNum.setText(String.valueOf(length)+"/100");
			}
			else{
				Sys.showToast("字数超过100");
				inputljflAddressNum.setText(String.valueOf(length)+"/100");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			   // setText re-runs this watcher, so deletion repeats one character at a time until
			   // the text fits in 3 lines.
			   if (inputljflAddress.getLineCount() > 3) {//超过三行，删除一个字符
	                String str = s.toString();
	                int cursorStart = inputljflAddress.getSelectionStart();
	                int cursorEnd = inputljflAddress.getSelectionEnd();
	                // Example: with the cursor at 5 in 20 characters and no selection, the
	                // character at index 4 is removed. With the cursor at the end, at 0, or with a
	                // selection, the last character is removed instead.
	                if (cursorStart == cursorEnd && cursorStart < str.length()
	                        && cursorStart >= 1) {//光标在中间时删除光标前的字符
	                    str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
	                } else {//否则删除最后一个字符
	                    str = str.substring(0, s.length() - 1);
	                }
	                inputljflAddress.setText(str);
	                // setText resets the cursor, so it is moved to the end of the text again.
	                inputljflAddress.setSelection(inputljflAddress.getText().length());//将光标移至文字末尾
	            }
		}
		
	}
	
	/**
	 * Same scheme as the address watcher, with a 200-character counter and a 5-line limit.
	 */
	private class inputljflcontenteditTextChangeListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length=s.length();
			if(length<=200){
				inputljflcontentNum.setText(String.valueOf(length)+"/200");
			}
			else{
				Sys.showToast("字数超过200");
				inputljflcontentNum.setText(String.valueOf(length)+"/200");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			   // As with the address field, each setText re-runs the watcher until the text fits
			   // in 5 lines.
			   if (inputljflcontent.getLineCount() > 5) {//超过五行，删除一个字符
	                String str = s.toString();
	                int cursorStart = inputljflcontent.getSelectionStart();
	                int cursorEnd = inputljflcontent.getSelectionEnd();
	                if (cursorStart == cursorEnd && cursorStart < str.length()
	                        && cursorStart >= 1) {//光标在中间时删除光标前的字符
	                    str = str.substring(0, cursorStart - 1) + str.substring(cursorStart);
	                } else {//否则删除最后一个字符
	                    str = str.substring(0, s.length() - 1);
	                }
	                inputljflcontent.setText(str);
	                inputljflcontent.setSelection(inputljflcontent.getText().length());//将光标移至文字末尾
	            }
		}
		
	}

}

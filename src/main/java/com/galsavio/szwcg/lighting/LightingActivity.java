/*
 * Collects a city-lighting report and uploads it as one multipart POST. The user chooses fault
 * repair (category "11") or dark-area report ("12"). A fault repair needs a pole number, which the
 * scan screen fills in; a dark-area report hides the pole row. The user also writes a description,
 * checks the address and takes up to four photos with the camera app. A location listener keeps
 * the latitude and longitude current and fills the address whenever fillAddress allows. submit
 * builds the form from these fields and photos, and handler reads the upload result; on success it
 * clears the local photo folder and opens the list of the user's reports.
 */
package com.galsavio.szwcg.lighting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.domin.Db_Photo;
import com.galsavio.http.HttpFileUp;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Constant;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.MyGridView;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 城市照明：故障报修（扫路灯杆上的码取得杆号）或暗区上报，拍照、描述问题、带上地址上报；我的上报，照明单位简介
 */
public class LightingActivity extends SZWCGCommonActivity implements View.OnClickListener,
		LightlingDetailsAdapter.PhotoDetailsInterface {
	/**
	 * Folder under the external storage root. Each capture is written here, and the whole folder
	 * is cleared after a successful report.
	 */
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";// 图片存储地址
	private static final int SAOMA = 1;// 扫码
	private static final int TAKE_PICTURE = 2;// 拍照
	/**
	 * addCamera is hidden once the photo count reaches this limit. New photos are added only
	 * through addCamera, which appends at index photos.size().
	 */
	private static final int MAX_PHOTO = 4;// 最多张数
	/** 上报类型：故障报修11，暗区上报12 **/
	private String eventCategoryId = "11";

	private RelativeLayout device_rel;
	private View line_device;
	private EditText deviceNum_et, wordEt, addrEt;
	/** 扫码，重新定位，拍照，我的上报（标题栏右侧） **/
	private TextView saomaIcon, tvIcon, addCamera, lightingList;
	/** 单位简介 **/
	private LinearLayout lightMore;
	private Button submitBtn;
	private BlackDialogFragment dialogFragment;

	private MyGridView addPhtotGrid;
	private LightlingDetailsAdapter photoAdapter;
	/**
	 * Photos in display order. The grid adapter is built over this same list object, and the photo
	 * at index i is uploaded as field image(i+1).
	 */
	private final List<Db_Photo> photos = new ArrayList<Db_Photo>();
	/**
	 * Set just before the camera is launched and cleared in onActivityResult, so a camera result
	 * with no pending file is ignored.
	 */
	private File cameraFile;// 相机写入的文件
	/**
	 * Equals photos.size() when adding, or an existing position when retaking. onActivityResult
	 * uses it to choose between appending and replacing.
	 */
	private int photoIndex;// 拍的是第几张，重拍时替换

	private LocationService locationService;
	private String latitude, longitude;
	/**
	 * While true, the next accepted location with a non-empty address overwrites the address
	 * field. It is cleared after that fill and after a scan result, so later fixes leave the shown
	 * address alone.
	 */
	private boolean fillAddress = true;// 下一次定位结果是否填入地址
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.lighting_activity);
		String title = getIntent().getStringExtra("title");
		headTitle.setText(Sys.isNotNull(title) ? title : "城市照明");
		username = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");
		initView();
	}

	private void initView() {
		dialogFragment = new BlackDialogFragment("数据上报中，请稍等···", this);
		dialogFragment.setCancelable(false);
		RadioGroup report_segmented = (RadioGroup) findViewById(R.id.report_segmented);
		report_segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 暗区上报没有灯杆
				boolean fault = checkedId == R.id.tab_left;
				// The category drives both validation and the payload: "11" requires a pole number
				// and sends it, while "12" sends an empty equipmentNumber.
				eventCategoryId = fault ? "11" : "12";
				device_rel.setVisibility(fault ? View.VISIBLE : View.GONE);
				line_device.setVisibility(fault ? View.VISIBLE : View.GONE);
			}
		});
		device_rel = (RelativeLayout) findViewById(R.id.device_rel);
		line_device = findViewById(R.id.line_device);
		deviceNum_et = (EditText) findViewById(R.id.deviceNum_et);
		wordEt = (EditText) findViewById(R.id.wordEt);
		addrEt = (EditText) findViewById(R.id.addrEt);
		saomaIcon = (TextView) findViewById(R.id.saomaIcon);
		saomaIcon.setTypeface(iconfont);
		saomaIcon.setOnClickListener(this);
		tvIcon = (TextView) findViewById(R.id.tvIcon);
		tvIcon.setTypeface(iconfont);
		tvIcon.setOnClickListener(this);
		addCamera = (TextView) findViewById(R.id.addCamera);
		addCamera.setTypeface(iconfont);
		addCamera.setOnClickListener(this);
		addPhtotGrid = (MyGridView) findViewById(R.id.addPhtotGrid);
		// The adapter works on the same photos list that onActivityResult edits, and refeshAdapter
		// is called after each change so the grid shows it.
		photoAdapter = new LightlingDetailsAdapter(this, photos, 2);
		photoAdapter.setPhotoInterface(this);
		addPhtotGrid.setAdapter(photoAdapter);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);
		lightingList = (TextView) findViewById(R.id.head_rightTv);
		lightingList.setText(R.string.lightingList);
		lightingList.setVisibility(View.VISIBLE);
		lightingList.setOnClickListener(this);
		lightMore = (LinearLayout) findViewById(R.id.lightMore);
		lightMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Cases that start work of their own return early. Only the two plain navigation cases
		// fall through to startActivity.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.saomaIcon:// 扫描路灯杆上的二维码，带回杆号和地址
			intent.setClass(this, LightingSaoMaActivity.class);
			startActivityForResult(intent, SAOMA);
			return;
		case R.id.tvIcon:// 重新定位，地址换成当前位置
			fillAddress = true;
			// Setting the flag before the request lets the coming fix replace whatever address is
			// currently shown, even one from a scan.
			locationService.requestLocation();
			return;
		case R.id.addCamera:
			// Passing the current size makes the new photo land at the end of the list.
			takePicture(photos.size());
			return;
		case R.id.submitBtn:
			checkIsSubmit();
			return;
		case R.id.head_rightTv:// 我的上报
			intent.setClass(this, LightingListActivity.class);
			break;
		case R.id.lightMore:// 单位简介
			intent.setClass(this, LightingUnitIntroduction.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}

	// --------------------------百度地图定位---------------------------------------------
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity returns to the foreground, so the null check wires
		// the shared service only once. onDestroy sets the field back to null.
		if (locationService == null) {
			locationService = ((SZWCG_Application) getApplication()).locationService;
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
			locationService.registerListener(mListener);
			locationService.start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
			locationService = null;
		}
	}

	private final BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onConnectHotSpotMessage(String hotSpotMessage, int state) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			int type = location.getLocType();
			// 只保留GPS、网络和离线定位的结果
			if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
					|| type == BDLocation.TypeOffLineLocation) {
				// Coordinates are kept as strings, for example 22.5 becomes "22.5", and are sent
				// unchanged as form fields.
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				if (fillAddress && Sys.isNotNull(location.getAddrStr())) {
					addrEt.setText(location.getAddrStr());
					fillAddress = false;
				}
			}
		}
	};

	// --------------------------扫码、拍照---------------------------------------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SAOMA) {
			if (resultCode == RESULT_OK && data != null) {
				// The scan screen returns equipmentNumber and address. The address replaces any
				// located one, and fillAddress is cleared so later fixes keep it.
				deviceNum_et.setText(data.getStringExtra("equipmentNumber"));
				addrEt.setText(Sys.isCheckNull(data.getStringExtra("address")));
				fillAddress = false;
			}
			return;
		}
		// Only camera results with a pending file are processed.
		if (requestCode != TAKE_PICTURE || cameraFile == null) {
			return;
		}
		File file = cameraFile;
		// The pending file is cleared before the result is examined, so each capture is handled at
		// most once.
		cameraFile = null;
		// A cancelled capture or an empty file deletes the placeholder, so zero-byte images do not
		// pile up in the folder.
		if (resultCode != Activity.RESULT_OK || file.length() == 0) {
			file.delete();
			return;
		}
		Db_Photo photo = new Db_Photo(file, "file://" + file.getAbsolutePath(), file.getName(), 1);
		// Retake path: the old file is deleted before its slot is replaced. For example, with
		// three photos, tapping the second sets photoIndex to 1 and replaces it, while tapping
		// addCamera sets it to 3 and appends.
		if (photoIndex < photos.size()) {
			photos.get(photoIndex).getFile().delete();
			photos.set(photoIndex, photo);
		} else {
			photos.add(photo);
		}
		photoAdapter.refeshAdapter(photos);
		// With four photos the add button disappears; retakes stay possible through the grid.
		addCamera.setVisibility(photos.size() < MAX_PHOTO ? View.VISIBLE : View.GONE);
	}

	/**
	 * 点已拍的照片重拍
	 */
	@Override
	public void takePhoto(int pos) {
		takePicture(pos);
	}

	// 照片列表按类型2显示，点击只走takePhoto
	@Override
	public void showPhoto(int position) {
	}

	/**
	 * 打开相机应用拍第index张照片
	 */
	private void takePicture(int index) {
		File dir = new File(Environment.getExternalStorageDirectory() + SAVED_IMAGE_DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		photoIndex = index;
		// The file is named after the current time in milliseconds, so captures do not reuse a
		// name.
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT tells the camera app to write the full-size image to cameraFile instead of
		// returning a thumbnail in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			startActivityForResult(intent, TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Sys.showToast("未找到相机应用");
		}
	}

	// --------------------------上报---------------------------------------------

	private void checkIsSubmit() {
		// Checks run in order and stop at the first failure, so the user sees one toast at a time.
		// The pole number is required only for fault repair.
		if ("11".equals(eventCategoryId) && Sys.isNull(deviceNum_et.getText().toString().trim())) {
			Sys.showToast("请扫描路灯杆上的二维码");
		} else if (Sys.isNull(wordEt.getText().toString().trim())) {
			Sys.showToast("问题描述不能为空");
		} else if (Sys.isNull(addrEt.getText().toString().trim())) {
			Sys.showToast("地址不能为空");
		} else {
			submit();
		}
	}

	private void submit() {
		// 提交期间按钮不可点击
		submitBtn.setClickable(false);
		// The dialog is not cancelable, so it stays up until handler or the catch below dismisses
		// it.
		dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
		try {
			Charset utf8 = Charset.forName("UTF-8");
			// A dark-area report sends an empty pole number even if the field still holds a
			// scanned value.
			String equipmentNumber = "11".equals(eventCategoryId) ? deviceNum_et.getText().toString().trim() : "";
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("client", new StringBody(UrlUnit.GetClient(""), utf8));
			entity.addPart("userName", new StringBody(Sys.isCheckNull(username), utf8));
			entity.addPart("eventCategoryId", new StringBody(eventCategoryId, utf8));// 上报类型
			entity.addPart("equipmentNumber", new StringBody(equipmentNumber, utf8));// 杆号
			entity.addPart("description", new StringBody(wordEt.getText().toString(), utf8));// 问题描述
			entity.addPart("address", new StringBody(addrEt.getText().toString(), utf8));// 地址
			entity.addPart("latitude", new StringBody(Sys.isCheckNull(latitude), utf8));
			entity.addPart("longitude", new StringBody(Sys.isCheckNull(longitude), utf8));
			// Field numbers follow list order, so a retaken photo keeps its slot's field name.
			for (int i = 0; i < photos.size(); i++) {
				entity.addPart("image" + (i + 1), new FileBody(photos.get(i).getFile()));
			}
			// The upload result arrives later through handler. If building the form throws, the
			// catch restores the button and dialog instead.
			HttpFileUp.fileuploadpost(Constant.lightingReport, entity, handler);
		} catch (Exception e) {
			Sys.showToast(Sys.isCheckNull(e.getMessage()));
			submitBtn.setClickable(true);
			dialogFragment.dismiss();
		}
	}

	/**
	 * 上报返回值
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The button and dialog are restored first, for every message type, including types
			// the switch ignores.
			submitBtn.setClickable(true);
			dialogFragment.dismiss();
			switch (msg.what) {
			case 98880:
				try {
					// A body that fails to parse, or an obj that is not a String, ends in the
					// catch and its generic toast.
					JSONObject message = JSONObject.parseObject((String) msg.obj);
					if ("200".equals(message.getString("code"))) {
						// 清除本地图片
						Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
						Toast.makeText(LightingActivity.this,
								"上报成功，案卷编号为：" + message.getString("eventCode"), Toast.LENGTH_LONG).show();
						// 打开我的上报并关闭本页
						startActivity(new Intent(LightingActivity.this, LightingListActivity.class));
						finish();
					} else {
						Sys.showToast(message.getString("mess"));
					}
				} catch (Exception e) {
					Sys.showToast("网络繁忙，请稍后重试");
				}
				break;
			case 88888:
				// For this type, obj carries the text to show.
				Sys.showToast((String) msg.obj);
				break;
			}
		}
	};
}

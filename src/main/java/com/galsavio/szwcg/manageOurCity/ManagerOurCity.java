/*
 * Builds a city-management case report and uploads it. The report has six photo slots (far view,
 * near view and four extras), a big and a small category, a description and the current location.
 * Categories load from the server into categoryList when the screen opens, and categoryCode maps
 * the names chosen in the dialogs to server codes. Submission takes two steps. checkIsSubmit posts
 * uuid to a duplicate check, and only a 200 answer calls submit, which sends the multipart form;
 * handler then reads the upload result. A duplicate answer and a successful upload both open the
 * user's case list and close this screen.
 */
package com.galsavio.szwcg.manageOurCity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.domin.Db_Photo;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.http.UMOJsonHttpResponseHandler;
import com.galsavio.szwcg.Fragment.BlackDialogFragment;
import com.galsavio.szwcg.Fragment.TypeDialogFragment;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.EventlistWebViewList;
import com.galsavio.szwcg.login.TestActivity;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.Constant;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.galsavio.view.NullMenuEditText;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;

/**
 * 城事大家管：拍远景、近景和更多照片，选择大类小类，描述问题，带上定位上报案卷
 */
public class ManagerOurCity extends SetLayoutSZCGCommonActivity {
	/**
	 * Folder under the external storage root for captured photos. The whole folder is cleared
	 * after a successful upload.
	 */
	public static String SAVED_IMAGE_DIR_PATH = "/SZECGDownloads/images/";// 图片存储地址
	// 照片类型：远景1，近景2，更多4
	private static final int[] PHOTO_TYPE = { 1, 2, 4, 4, 4, 4 };
	// 大类对应的小类数组，顺序同R.array.bigType
	private static final int[] SMALL_TYPE_ARRAY = { R.array.shirongzhixu, R.array.huanjingweisheng,
			R.array.gonggongsheshi, R.array.chengshilvhua, R.array.anquanyinghuan };

	/**
	 * These arrays are indexed by slot: 0 is the far view, 1 the near view, 2 to 5 the extra
	 * photos. The same index selects the request code (index + 1), the PHOTO_TYPE value and the
	 * upload field number (index + 1).
	 */
	private final RelativeLayout[] photoBtns = new RelativeLayout[6];
	private final ImageView[] photoImgs = new ImageView[6];
	private final TextView[] cameraIcons = new TextView[6];
	/**
	 * A null slot has no photo yet. Slots 0 and 1 must be filled before submitting; the others are
	 * optional.
	 */
	private final Db_Photo[] photos = new Db_Photo[6];// 远景、近景、更多1-4
	/**
	 * Set just before the camera is launched and cleared in onActivityResult, so a camera result
	 * with no pending file is ignored.
	 */
	private File cameraFile;// 相机写入的文件

	private RelativeLayout bigTypeBtn, smallTypeBtn;
	private TextView bigTypeTv, smallTypeTv, addressPrompt;
	private NullMenuEditText inputAddressDes;
	private Button confirmSubmit;
	private BlackDialogFragment dialogFragment;

	/**
	 * Filled once when the screen opens. While it is empty, categoryCode returns an empty string
	 * for every name.
	 */
	private final List<BaseData> categoryList = new ArrayList<BaseData>();// 服务端的类别(code,name,pcode)
	/**
	 * Stays -1 until a big category is picked. While it is negative, the small-category dialog
	 * refuses to open.
	 */
	private int bigTypeIndex = -1;
	private String bigTypeValue, smTypeValue;// 大类、小类编码

	private LocationService locationService;
	private String latitude, longitude, address;
	private SharedPreferences sp;
	private String username;
	/**
	 * Created once per screen. The duplicate check and the upload both send it as onlyid, so both
	 * requests carry the same identifier, including on a retry after a failure.
	 */
	private String uuid;// 唯一标识，重复上报检查和上报使用同一个
	private UMOJsonHttpResponseHandler jsonHttpResponseHandler;

	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		PermissionUtils.requestMultiPermissions(this, mPermissionGrant);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		username = sp.getString("userName", "");
		uuid = UUID.randomUUID().toString();
		initView();
		// The JSON handler must exist before checkIsSubmit can post the duplicate check.
		initHandler();
		loadCategory();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.manager_our_city_activity;
	}

	@Override
	public String getHeadTitle() {
		return "城事大家管";
	}

	private void initView() {
		dialogFragment = new BlackDialogFragment("数据上报中，请稍等···", this);
		dialogFragment.setCancelable(false);
		int[] btnIds = { R.id.addFarPhoto, R.id.addnearPhoto, R.id.addMorePhoto, R.id.addMorePhoto2,
				R.id.addMorePhoto3, R.id.addMorePhoto4 };
		int[] imgIds = { R.id.FarPhotoImg, R.id.nearPhotoImg, R.id.morePhotoImg1, R.id.morePhotoImg2,
				R.id.morePhotoImg3, R.id.morePhotoImg4 };
		// Ids line up by position with btnIds and imgIds, so slot i's button, image and icon share
		// index i.
		int[] iconIds = { R.id.cameraIcon, R.id.cameraIcon1, R.id.cameraIcon2, R.id.cameraIcon4, R.id.cameraIcon5,
				R.id.cameraIcon6 };
		for (int i = 0; i < 6; i++) {
			photoBtns[i] = (RelativeLayout) findViewById(btnIds[i]);
			// Each listener keeps its own slot index, which takePicture turns into the request
			// code.
			photoBtns[i].setOnClickListener(new PhotoClickListener(i));
			photoImgs[i] = (ImageView) findViewById(imgIds[i]);
			cameraIcons[i] = (TextView) findViewById(iconIds[i]);
			cameraIcons[i].setTypeface(iconfont);
		}
		bigTypeBtn = (RelativeLayout) findViewById(R.id.bigType);
		bigTypeBtn.setOnClickListener(new TypeClickListener());
		smallTypeBtn = (RelativeLayout) findViewById(R.id.smallType);
		smallTypeBtn.setOnClickListener(new TypeClickListener());
		bigTypeTv = (TextView) findViewById(R.id.bigTypeTv);
		smallTypeTv = (TextView) findViewById(R.id.smallTypeTv);
		addressPrompt = (TextView) findViewById(R.id.addressPrompt);
		inputAddressDes = (NullMenuEditText) findViewById(R.id.inputAddressDes);
		// 远景、近景拍摄说明
		findViewById(R.id.cameraPrompt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ManagerOurCity.this, TestActivity.class));
			}
		});
		confirmSubmit = (Button) findViewById(R.id.confirmSubmit);
		confirmSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIsSubmit();
			}
		});
	}

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
		}
	};

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Forwards the result to PermissionUtils with the same grant callback used for the
		// request.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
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
			Log.i("glm", "onConnectHotSpotMessage");
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			int type = location.getLocType();
			// 只保留GPS、网络和离线定位的结果，失败时保留上一次的点位
			if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
					|| type == BDLocation.TypeOffLineLocation) {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
				// Every accepted fix overwrites address and the prompt, so the address sent is the
				// latest one; there is no manual address field.
				address = Sys.isCheckNull(location.getAddrStr());
				addressPrompt.setText("当前位置：" + address);
				Log.i("BDLocation", "定位时间：" + location.getTime() + "--" + latitude + "," + longitude);
			} else {
				Log.i("BDLocation", "定位失败：" + type);
			}
		}
	};

	// --------------------------拍照---------------------------------------------

	private class PhotoClickListener implements View.OnClickListener {
		private final int index;

		PhotoClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			takePicture(index);
		}
	}

	/**
	 * 打开相机应用拍照，已有照片时重拍替换
	 */
	private void takePicture(int index) {
		File dir = new File(Environment.getExternalStorageDirectory() + SAVED_IMAGE_DIR_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		try {
			// The request code encodes the slot: slot 0 uses 1 and slot 5 uses 6. onActivityResult
			// subtracts 1 to get the slot back.
			startActivityForResult(intent, index + 1);
		} catch (ActivityNotFoundException e) {
			ToastShow("未找到相机应用");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only codes 1 to 6 belong to photo slots; anything else, or a result with no pending
		// file, is ignored.
		if (requestCode < 1 || requestCode > 6 || cameraFile == null) {
			return;
		}
		File file = cameraFile;
		// The pending file is cleared before the result is examined, so each capture is handled at
		// most once, and a cancelled or empty capture deletes the placeholder file.
		cameraFile = null;
		if (resultCode != Activity.RESULT_OK || file.length() == 0) {
			file.delete();
			return;
		}
		int index = requestCode - 1;
		// When a slot is retaken, its previous file is deleted so the folder holds only the
		// current photos.
		if (photos[index] != null) {
			photos[index].getFile().delete();
		}
		photos[index] = new Db_Photo(file, file.getAbsolutePath(), file.getName(), PHOTO_TYPE[index]);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 4 decodes at a quarter of the width and height (1/16 of the pixels), which
		// is enough for the thumbnail; the full file is still uploaded.
		opts.inSampleSize = 4;
		photoImgs[index].setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), opts));
		cameraIcons[index].setVisibility(View.GONE);
		// 拍照时重新获取点位
		locationService.requestLocation();
	}

	// --------------------------大类小类---------------------------------------------

	/**
	 * 获取类别编码
	 */
	private void loadCategory() {
		showProgress();
		RequestParams params = new RequestParams();
		// Progress shown here is hidden by both callbacks of categoryHandler, including after a
		// parse failure through finally.
		params.put("client", UrlUnit.GetClient(""));
		UMOHttpService.get(Constant.getCategoryList, params, categoryHandler);
	}

	AsyncHttpResponseHandler categoryHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				JSONObject resultObj = JSONObject.parseObject(content);
				// Each entry stores its code, name and parent code pcode. Big categories are
				// looked up with pcode "0" in TypeClickListener.
				if (resultObj.getIntValue("code") == 200) {
					JSONArray list = resultObj.getJSONArray("list");
					// Entries are appended to the list. loadCategory is called only from
					// onCreateInit.
					for (int i = 0; i < list.size(); i++) {
						JSONObject obj = list.getJSONObject(i);
						categoryList.add(BaseData.newInstance("code", obj.getString("code"))
								.put("name", obj.getString("name")).put("pcode", obj.getString("pcode")));
					}
				} else {
					ToastShow("服务异常，请稍后重试");
				}
			} catch (Exception e) {
				ToastShow("服务异常，请稍后重试");
			} finally {
				hideProgress();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			ToastShow("服务异常，请稍后重试");
			hideProgress();
		}
	};

	// 类别名称在pcode下的编码，没有时为空串
	private String categoryCode(String name, String pcode) {
		for (BaseData baseData : categoryList) {
			// Linear search, and the first match wins. Matching on the parent as well keeps a name
			// under a different big category from supplying the code.
			if (name.equals(baseData.getKey("name")) && pcode.equals(baseData.getKey("pcode"))) {
				return (String) baseData.getKey("code");
			}
		}
		return "";
	}

	private class TypeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			List<BaseData> list = new ArrayList<BaseData>();
			if (v.getId() == R.id.bigType) {
				// Each big-category item keeps its array position as index, so SMALL_TYPE_ARRAY
				// can later pick the matching small list; its code is looked up under parent "0".
				String[] names = getResources().getStringArray(R.array.bigType);
				for (int i = 0; i < names.length; i++) {
					list.add(BaseData.newInstance("name", names[i]).put("index", i)
							.put("code", categoryCode(names[i], "0")));
				}
				new TypeDialogFragment("请选择大类", 1, list, typeSelectListener).show(getSupportFragmentManager(),
						"bigType");
			} else {
				if (bigTypeIndex < 0) {
					ToastShow("请先选择大类");
					return;
				}
				// Small names come from the array for the chosen big category and are looked up
				// under its code. For example, index 1 reads R.array.huanjingweisheng and uses
				// bigTypeValue as the parent.
				for (String name : getResources().getStringArray(SMALL_TYPE_ARRAY[bigTypeIndex])) {
					list.add(BaseData.newInstance("name", name).put("code", categoryCode(name, bigTypeValue)));
				}
				new TypeDialogFragment("请选择小类", 2, list, typeSelectListener).show(getSupportFragmentManager(),
						"smallType");
			}
		}
	}

	private TypeDialogFragment.ItemSelectClickListener typeSelectListener = new TypeDialogFragment.ItemSelectClickListener() {
		@Override
		public void select(BaseData baseData, int type) {
			// Type 1 is the big-category dialog and type 2 the small-category one, matching the
			// numbers passed to TypeDialogFragment.
			if (type == 1) {
				bigTypeIndex = (Integer) baseData.getKey("index");
				bigTypeValue = (String) baseData.getKey("code");
				bigTypeTv.setText((String) baseData.getKey("name"));
				// 换了大类，小类重新选择
				smTypeValue = "";
				smallTypeTv.setText("请选择小类");
			} else {
				smTypeValue = (String) baseData.getKey("code");
				smallTypeTv.setText((String) baseData.getKey("name"));
			}
		}
	};

	// --------------------------上报---------------------------------------------

	/**
	 * 上报前验证，通过后先检查是否重复上报
	 */
	private void checkIsSubmit() {
		String description = inputAddressDes.getText().toString();
		// Checks run in order and stop at the first failure: the far and near photos, both
		// categories, the description, then the coordinates.
		if (photos[0] == null) {
			Sys.showToast("请拍摄远景照片");
		} else if (photos[1] == null) {
			Sys.showToast("请拍摄近景照片");
		} else if (Sys.isNull(bigTypeValue)) {
			Sys.showToast("请选择大类");
		} else if (Sys.isNull(smTypeValue)) {
			Sys.showToast("请选择小类");
		} else if (Sys.isNull(description.trim())) {
			Sys.showToast("问题描述不能为空");
		} else if (Sys.isNull(latitude) || Sys.isNull(longitude)) {
			Sys.showToast("未获取到gps点位信息");
		} else {
			// 提交期间按钮不可点击
			confirmSubmit.setClickable(false);
			RequestParams params = new RequestParams();
			params.add("onlyid", uuid);
			UMOHttpService.post(Constant.onlyevent, params, jsonHttpResponseHandler);
			// The dialog shown here is dismissed by the JSON handler's outcomes, or by handler
			// after the upload.
			dialogFragment.show(getSupportFragmentManager(), "dialogFragment");
		}
	}

	private void initHandler() {
		jsonHttpResponseHandler = new UMOJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, org.json.JSONObject response) {
				super.onSuccess(statusCode, response);
				// Callbacks are skipped once isExist reports false.
				if (isExist()) {
					try {
						int code = response.getInt("code");
						String mess = response.getString("mess");
						if (code == 200) {
							// Only a 200 answer goes on to the upload. The button stays disabled
							// and the dialog stays up until handler runs.
							submit();
						} else if (code == 400) {
							// 已经上报过
							Sys.showToast(mess);
							dialogFragment.dismiss();
							// The screen closes here, so the button is not re-enabled.
							openMyEvents();
						} else {
							Sys.showToast(mess);
							confirmSubmit.setClickable(true);
							dialogFragment.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						confirmSubmit.setClickable(true);
						dialogFragment.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable e, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, e, errorResponse);
				if (isExist()) {
					dialogFragment.dismiss();
					confirmSubmit.setClickable(true);
					Sys.showToast("请求服务器无响应,请稍后重试");
				}
			}
		};
	}

	/**
	 * 案卷上报
	 */
	private void submit() {
		try {
			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("client", new StringBody(UrlUnit.GetClient(""), utf8));
			entity.addPart("userName", new StringBody(Sys.isCheckNull(username), utf8));
			entity.addPart("bigtype", new StringBody(Sys.isCheckNull(bigTypeValue), utf8));// 大类
			entity.addPart("smalltype", new StringBody(Sys.isCheckNull(smTypeValue), utf8));// 小类
			entity.addPart("description", new StringBody(inputAddressDes.getText().toString(), utf8));// 问题描述
			entity.addPart("address", new StringBody(Sys.isCheckNull(address), utf8));// 定位地址
			entity.addPart("latitude", new StringBody(Sys.isCheckNull(latitude), utf8));
			entity.addPart("longitude", new StringBody(Sys.isCheckNull(longitude), utf8));
			entity.addPart("onlyid", new StringBody(uuid, utf8));
			entity.addPart("platform", new StringBody("0", utf8));
			// 照片按位置编号：远景image1，近景image2，更多image3-6，没拍的位置空缺
			for (int i = 0; i < photos.length; i++) {
				if (photos[i] != null) {
					int j = i + 1;
					String fileName = photos[i].getName();
					// The file name without its extension is the capture time in milliseconds from
					// takePicture. For example, "1234.jpg" is sent as "1234".
					String recordTime = fileName.substring(0, fileName.lastIndexOf("."));
					// Each photo sends three fields sharing its number: the type, the record time
					// and the file itself.
					entity.addPart("image" + j + "Type", new StringBody(photos[i].getType() + "", utf8));
					entity.addPart("image" + j + "RecordTime", new StringBody(recordTime, utf8));
					entity.addPart("image" + j, new FileBody(photos[i].getFile()));
				}
			}
			// The result arrives later through handler. If building the form throws, the catch
			// restores the button and dialog instead.
			HttpFileUp.fileuploadpost(Constant.manageOurCitySubmit, entity, handler);
		} catch (Exception e) {
			ToastShow(Sys.isCheckNull(e.getMessage()));
			confirmSubmit.setClickable(true);
			dialogFragment.dismiss();
		}
	}

	/**
	 * 案卷上报返回值
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The button and dialog are restored first, for every message type.
			confirmSubmit.setClickable(true);
			dialogFragment.dismiss();
			switch (msg.what) {
			case 98880:
				try {
					// A body that fails to parse, or an obj that is not a String, ends in the
					// catch and its generic toast.
					JSONObject message = JSONObject.parseObject((String) msg.obj);
					String code = message.getString("code");
					String mess = message.getString("mess");
					// Codes are compared as strings here, while the duplicate check reads them as
					// integers.
					if ("200".equals(code)) {
						// 清除本地图片
						Sys.deleteLOcalPhoto(SAVED_IMAGE_DIR_PATH);
						Toast.makeText(ManagerOurCity.this,
								"案卷上报成功，案卷编号为：" + message.getString("eventCode") + ".等待审核中", Toast.LENGTH_LONG)
								.show();
						openMyEvents();
					} else if ("400".equals(code)) {
						Sys.showToast(mess);
						openMyEvents();
					} else {
						Sys.showMyToast(Toast.makeText(ManagerOurCity.this, mess, Toast.LENGTH_LONG), 6000);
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

	/**
	 * 打开我的案卷并关闭本页
	 */
	private void openMyEvents() {
		Intent intent = new Intent();
		intent.putExtra("url", Constant.eventlist);
		intent.putExtra("title", "我的案卷");
		intent.putExtra("goBackType", "3");
		intent.putExtra("status", "1");
		intent.putExtra("redirectActivity", "com.galsavio.szwcg.mian.CenteractivityNew");
		intent.setClass(this, EventlistWebViewList.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so going back from the case list does
		// not return to the filled form.
		finish();
	}
}

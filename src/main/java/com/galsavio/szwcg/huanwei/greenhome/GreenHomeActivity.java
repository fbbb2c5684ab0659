/*
 * Map screen for nearby green homes. When the permission helper calls back, it takes one location
 * fix, or falls back to a fixed center, then centers the map and a "me" marker there and requests
 * the sites within 1000 m. The list handler matches markers by id: it reuses existing markers,
 * adds new ones and removes those missing from the answer. Each marker's extra Bundle holds the
 * title, rating, distance and two image paths, which showInfo copies into one shared info window.
 * Rating needs a saved user name, and a successful rating reloads the list.
 */
package com.galsavio.szwcg.huanwei.greenhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.application.SZWCG_Application;
import com.galsavio.baiduMap.location.service.LocationService;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.szwcg.view.ShowImageViewActivity;
import com.galsavio.tool.Constant;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绿色家园：地图上标出定位点附近的绿色家园，点开一个可看照片、评分和距离，登录后可以给它打分
 */
public class GreenHomeActivity extends SZWCGCommonActivity implements OnClickListener {

	/** 定位失败时的地图中心点 */
	private static final LatLng DEFAULT_CENTER = new LatLng(31.297525, 120.623610);

	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LinearLayout location_lin; //定位
	private LinearLayout xczl_lin; //宣传资料
	private LinearLayout czgk_lin; //处置概况
	private LinearLayout ndsj_lin; //年度收集
	/**
	 * One descriptor shared by every site marker.
	 */
	private BitmapDescriptor poiBitmap;
	/**
	 * Non-null only while a location fix is pending; startLocation and stopLocation use it as the
	 * guard.
	 */
	private LocationService locationService;
	/** 定位得到的中心点 */
	private LatLng startLatLng;
	private Marker meMarker;
	/** 已标在地图上的绿色家园，按id */
	private Map<String, Marker> markers = new HashMap<String, Marker>();

	/** 弹窗显示相关 */
	private View infoView;
	private TextView infoWindowTitle, averageTv, distanceTv;
	private ImageView image1View, image2View;
	private Button pingfenBtn;
	/** 弹窗对应的绿色家园 */
	private Marker currentMarker;
	/**
	 * Holds zero to two non-empty image paths of the site shown in the window.
	 */
	private final ArrayList<String> image_list = new ArrayList<String>();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_green_home);
		headTitle.setText(R.string.greenHome);
		initView();
		initInfoWindow();
		// Location starts only through mPermissionGrant.
		PermissionUtils.requestPermission(this, 5, mPermissionGrant);
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.getUiSettings().setRotateGesturesEnabled(false);
		mBaiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
		// Tapping blank map closes the info window; returning false leaves POI taps to the map's
		// default handling.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}

			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}
		});
		poiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_area);

		((TextView) findViewById(R.id.locationIcon)).setTypeface(iconfont);
		((TextView) findViewById(R.id.xczlIcon)).setTypeface(iconfont);
		((TextView) findViewById(R.id.czgkIcon)).setTypeface(iconfont);
		((TextView) findViewById(R.id.ndsjIcon)).setTypeface(iconfont);
		location_lin = (LinearLayout) findViewById(R.id.location_lin);
		xczl_lin = (LinearLayout) findViewById(R.id.xczl_lin);
		czgk_lin = (LinearLayout) findViewById(R.id.czgk_lin);
		ndsj_lin = (LinearLayout) findViewById(R.id.ndsj_lin);
		location_lin.setOnClickListener(this);
		xczl_lin.setOnClickListener(this);
		czgk_lin.setOnClickListener(this);
		ndsj_lin.setOnClickListener(this);
	}

	/**
	 * 点开绿色家园时的弹窗：名称、两张照片、评分、距离，和打分按钮
	 */
	private void initInfoWindow() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_big)
				.showImageForEmptyUri(R.drawable.img_default_big)
				.showImageOnFail(R.drawable.img_default_big)
				.cacheInMemory().cacheOnDisc().build();
		infoView = LayoutInflater.from(this).inflate(R.layout.marker_view, null);
		infoWindowTitle = (TextView) infoView.findViewById(R.id.map_title);
		averageTv = (TextView) infoView.findViewById(R.id.pingfen_TV);
		distanceTv = (TextView) infoView.findViewById(R.id.map_address);
		((TextView) infoView.findViewById(R.id.map_bottom_ioc)).setTypeface(iconfont);
		image1View = (ImageView) infoView.findViewById(R.id.image1);
		image2View = (ImageView) infoView.findViewById(R.id.image2);
		OnClickListener imageClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either image opens the viewer with the whole list, not just the tapped image,
				// and nothing happens when the list is empty.
				if (image_list.size() > 0) {
					Intent intent = new Intent(GreenHomeActivity.this, ShowImageViewActivity.class);
					intent.putStringArrayListExtra("image_list", image_list);
					startActivity(intent);
				}
			}
		};
		image1View.setOnClickListener(imageClick);
		image2View.setOnClickListener(imageClick);
		pingfenBtn = (Button) infoView.findViewById(R.id.pingfenBtn);
		pingfenBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = getSharedPreferences("userInfo", MODE_PRIVATE).getString("userName", "");
				// An empty name means no one is logged in, so the login screen opens and no rating
				// dialog is shown.
				if (Sys.isNull(username)) {
					// 打分要先登录
					startActivity(new Intent(GreenHomeActivity.this, LoginActivity.class));
					return;
				}
				showRatingDialog(username);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.location_lin:
			// 重新定位，回到当前位置并刷新附近的绿色家园
			startLocation();
			break;
		case R.id.xczl_lin:
			intent.setClass(this, CommonWebViewNoJSBack.class);
			intent.putExtra("url", Constant.xuanchuanziliao);
			intent.putExtra("title", getString(R.string.xczl));
			startActivity(intent);
			break;
		case R.id.czgk_lin:
			intent.setClass(this, CommonWebViewNoJSBack.class);
			intent.putExtra("url", Constant.chuzhigaikuang);
			intent.putExtra("title", getString(R.string.czgk));
			startActivity(intent);
			break;
		case R.id.ndsj_lin:
			intent.setClass(this, CommonWebViewNoJSBack.class);
			intent.putExtra("url", Constant.niandushouji);
			intent.putExtra("title", getString(R.string.ndsj));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 开始定位，得到一次定位结果后就停止 */
	private void startLocation() {
		// The null check keeps a repeated tap from registering the listener twice; stopLocation
		// clears the field once the first result arrives.
		if (locationService == null) {
			locationService = ((SZWCG_Application) getApplication()).locationService;
			locationService.setLocationOption(locationService.getDefaultLocationClientOption());
			locationService.registerListener(mListener);
			locationService.start();
		}
	}

	private void stopLocation() {
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
			locationService = null;
		}
	}

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first means only one result is handled per start.
			stopLocation();
			// A null location is treated as a server error, so it takes the default-center branch
			// instead of being dereferenced.
			int type = location == null ? BDLocation.TypeServerError : location.getLocType();
			if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation
					|| type == BDLocation.TypeOffLineLocation) {
				startLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			} else {
				// 定位失败，使用默认中心点
				Sys.showToast("定位失败！");
				// Every other result type shows a toast and uses DEFAULT_CENTER, so the map still
				// gets a center and a list request.
				startLatLng = DEFAULT_CENTER;
			}
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(startLatLng).build()));
			// The "me" marker is created once and moved afterwards. Its type "centerPoi" makes the
			// marker click listener ignore it.
			if (meMarker == null) {
				Bundle bundle = new Bundle();
				bundle.putString("type", "centerPoi");
				meMarker = mBaiduMap.addOverlay(new MarkerOptions().position(startLatLng)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.me)).extraInfo(bundle));
			} else {
				meMarker.setPosition(startLatLng);
			}
			// The list is requested after every fix, whether or not the fix succeeded.
			loadGreenList();
		}

		@Override
		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};

	/** 获取定位点附近1000米内的绿色家园 */
	private void loadGreenList() {
		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		params.add("latitude", startLatLng.latitude + "");
		params.add("longitude", startLatLng.longitude + "");
		// The radius is fixed at 1000, matching the metres shown in the window's distance text.
		params.add("radius", "1000");
		UMOHttpService.post(Constant.listforcs, params, listHandler);
		showProgress();
	}

	AsyncHttpResponseHandler listHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			hideProgress();
			try {
				JSONArray list = new JSONArray(content);
				// An empty answer shows a toast; the loop then adds nothing, and every old marker
				// is removed below.
				if (list.length() == 0) {
					Sys.showToast("附近没有绿色家园");
				}
				// For each id in the answer, its entry is taken out of markers and put into
				// answered, so only stale markers remain in markers afterwards. For example, old
				// {A, B} and answer [B, C]: B is reused, C is added, A is removed from the map,
				// and markers becomes {B, C}.
				Map<String, Marker> answered = new HashMap<String, Marker>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					String id = item.getString("id");
					Marker marker = markers.remove(id);
					if (marker == null) {
						// 百度坐标，y为纬度，x为经度
						LatLng latLng = new LatLng(Double.parseDouble(item.getString("bdmapy_bd")),
								Double.parseDouble(item.getString("bdmapx_bd")));
						Bundle bundle = new Bundle();
						bundle.putString("type", "poi");
						bundle.putString("id", id);
						marker = mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(poiBitmap).extraInfo(bundle));
					}
					answered.put(id, marker);
					// The text fields are refreshed for new and reused markers alike, so changed
					// ratings and distances reach existing markers. A missing key throws
					// JSONException, which ends the update at that item, and markers is then not
					// replaced.
					Bundle bundle = marker.getExtraInfo();
					bundle.putString("title", item.getString("greenName"));
					bundle.putString("average", item.getString("average"));
					bundle.putString("distance", item.getString("distance"));
					JSONArray images = item.getJSONArray("greenImages");
					// Only the first two images are kept. A missing one becomes "", which showInfo
					// leaves out of image_list.
					bundle.putString("image1", images.length() > 0 ? images.getJSONObject(0).getString("srcpath") : "");
					bundle.putString("image2", images.length() > 1 ? images.getJSONObject(1).getString("srcpath") : "");
					// If the open window belongs to this marker, its contents are refreshed in
					// place.
					if (marker == currentMarker) {
						showInfo(marker);
					}
				}
				// 只留下这次结果里的绿色家园
				for (Marker gone : markers.values()) {
					// The window is closed when its site is missing from the new answer.
					if (gone == currentMarker) {
						mBaiduMap.hideInfoWindow();
					}
					gone.remove();
				}
				markers = answered;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Sys.showToast("无法连接服务器，请检查网络后重试");
		}
	};

	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Only site markers, with type "poi", open the window and recenter the map.
			if ("poi".equals(marker.getExtraInfo().getString("type"))) {
				currentMarker = marker;
				showInfo(marker);
				mBaiduMap.showInfoWindow(new InfoWindow(infoView, marker.getPosition(), -85));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(marker.getPosition()).build()));
			}
			return false;
		}
	}

	/** 把绿色家园的信息放到弹窗里 */
	private void showInfo(Marker marker) {
		Bundle bundle = marker.getExtraInfo();
		infoWindowTitle.setText(bundle.getString("title"));
		averageTv.setText(bundle.getString("average"));
		// For a distance of 350, the text reads "距离350米".
		distanceTv.setText("距离" + bundle.getString("distance") + "米");
		// Cleared and refilled so the viewer shows only the current site's images.
		image_list.clear();
		String image1 = bundle.getString("image1");
		String image2 = bundle.getString("image2");
		if (Sys.isNotNull(image1)) {
			image_list.add(image1);
		}
		if (Sys.isNotNull(image2)) {
			image_list.add(image2);
		}
		// An empty path shows the showImageForEmptyUri placeholder.
		imageLoader.displayImage(image1, image1View, options, null);
		imageLoader.displayImage(image2, image2View, options, null);
	}

	/** 选1到5分，提交评分 */
	private void showRatingDialog(final String username) {
		// which is the 0-based index of the choice, so starcount is which + 1; picking "3分" (which
		// 2) sends 3.
		final String[] scores = { "1分", "2分", "3分", "4分", "5分" };
		new AlertDialog.Builder(this).setTitle(getString(R.string.pingfen))
				.setItems(scores, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RequestParams params = new RequestParams();
						// The dialog opens from the info window's button, so currentMarker is the
						// site shown in that window.
						params.add("id", currentMarker.getExtraInfo().getString("id"));
						params.add("userName", username);
						params.add("starcount", (which + 1) + "");
						UMOHttpService.stop(GreenHomeActivity.this, true);
						UMOHttpService.post(Constant.GreenApprasing, params, apprasingHandler);
						showProgress();
					}
				}).show();
	}

	AsyncHttpResponseHandler apprasingHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			hideProgress();
			com.alibaba.fastjson.JSONObject obj = JSON.parseObject(content);
			Sys.showToast(obj.getString("message"));
			// The "code" checked is the string in the response body, not the HTTP status. The
			// message is shown either way, but the list reloads only on "200".
			if ("200".equals(obj.getString("code"))) {
				// 评分变了，重新获取附近的绿色家园
				loadGreenList();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Sys.showToast("无法连接服务器，请检查网络后重试");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity lifecycle through these forwarded calls.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener and stops location before the map view is destroyed.
		stopLocation();
		mMapView.onDestroy();
	}

	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode, int status) {
			// 没有定位权限时定位失败，用默认中心点
			startLocation();
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Results go to PermissionUtils with the same grant callback, which is how startLocation
		// is reached after the user answers the permission request.
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}
}

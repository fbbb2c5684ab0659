/*
 * Shows drug recycling points as markers on a Baidu map and lets the user start navigation to one
 * of them. initData sets the map listeners, inflates one info-window view and sends a GET request.
 * The response handler parses the JSON array into poiList and adds one marker per record, with the
 * title, address and a second coordinate pair stored in the marker's extra Bundle. Tapping a
 * marker fills the shared view from that Bundle, sets the inherited poiLatLng and GLocEnd, and
 * centres the map on the marker. The window's button calls initNavigation, so GLocEnd is already
 * set whenever that button can be pressed.
 */
package com.galsavio.szwcg.garbageclassification;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.galsavio.domin.Location;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品回收点地图
 */
public class DrugRecyclingActivity extends BasicMapActivity {

	/**弹窗显示视图*/
	private View view;
	/** 示意文本信息 */
	private TextView addressView, infoWindowTitle;
	private Button confirmSubmit;
	
	/**药品回收点列表*/
	private List<Map<String, String>> poiList = new ArrayList<Map<String, String>>();
	
	@Override
	public void initData() {
		/**初始化悬浮图层*/
		poiBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_drug); 
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
		mBaiduMap.setOnMapClickListener(new MysetOnMapClickListener());
		
		//获取弹框布局文件
		view = inflater.inflate(R.layout.map_show_infowindow, null);
		TextView bottom_ioc = (TextView) view.findViewById(R.id.map_bottom_ioc);
		bottom_ioc.setTypeface(iconfont);
		
		infoWindowTitle = (TextView) view.findViewById(R.id.map_title);
		addressView = (TextView) view.findViewById(R.id.map_address);
		
		/**去这里按钮，点击开始导航*/
		confirmSubmit = (Button) view.findViewById(R.id.confirmSubmit);
		confirmSubmit.setOnClickListener(new ConfirmSubmitClickListener());
		
		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		// The reply arrives in responseHandler, which hides the progress indicator in every path.
		UMOHttpService.get("http://city-services.example/szcgServices/service/drugs/findAll.do", params, responseHandler);
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.drug_recycling_activity_project;
	}
	

	@Override
	public String getHeadTitle() {
		return "药品回收";
	}
	
	/**
	 * 去这里
	 */
	private class ConfirmSubmitClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			initNavigation();
		}
	}
	
	/**
	 * 地图标记点击监听
	 */
	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener{
		@Override
		public boolean onMarkerClick(Marker marker) {
			// Only markers tagged with type "poi" in onSuccess react to a tap; any other marker
			// falls straight through to return false.
			String type = Sys.isCheckNull(marker.getExtraInfo().getString("type"));
			if("poi".equals(type)){
				String title = marker.getExtraInfo().getString("title");
				String address = marker.getExtraInfo().getString("address");
				
				addressView.setText(address);
				infoWindowTitle.setText(title);
				
				// GLocEnd takes its coordinates from the glatitude/glongitude strings rather than
				// from the marker position, so navigation uses the second coordinate pair.
				poiLatLng = marker.getPosition();
				GLocEnd = new Location();
				GLocEnd.setAddress(address);
				GLocEnd.setLat(Double.parseDouble(marker.getExtraInfo().getString("glatitude")));
				GLocEnd.setLng(Double.parseDouble(marker.getExtraInfo().getString("glongitude")));
				
				//弹窗设置 注意Y坐标的偏移量
				InfoWindow infoWindow=new InfoWindow(view, poiLatLng, -85);
				mBaiduMap.showInfoWindow(infoWindow);
				
				MapStatus mapStatus = new MapStatus.Builder().target(poiLatLng).build();
		        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		        mBaiduMap.setMapStatus(mapStatusUpdate);
			}
			return false;
		}
	}
	
	private class MysetOnMapClickListener implements BaiduMap.OnMapClickListener{
		@Override
		public void onMapClick(LatLng point) {
			// Any tap on the map away from a marker closes the open info window.
			mBaiduMap.hideInfoWindow();
		}
		@Override
		public boolean onMapPoiClick(MapPoi poi) {
			return false;
		}
	}
	
	
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			try {
				JSONArray list = new JSONArray(content);
				bmapimageview.setImageResource(R.drawable.pills);
				bmaptext.setText("药品回收点总数："+list.length()+"个");
				// The list is cleared first so that a repeated response replaces the earlier
				// records instead of appending to them.
				poiList.clear();
				for( int i=0; i<list.length(); i++ ){
					JSONObject item = list.getJSONObject(i);
					Map<String, String> poiMap = new HashMap<String, String>();
					poiMap.put("id", item.getString("id"));
					// baiduy is the latitude and baidux the longitude, so a record with baiduy
					// "22.54" and baidux "114.05" becomes LatLng(22.54, 114.05) below.
					poiMap.put("latitude", item.getString("baiduy")); 
					poiMap.put("longitude", item.getString("baidux"));
					poiMap.put("title", item.getString("drugsname"));
					poiMap.put("address", item.getString("address"));
					poiMap.put("glatitude", item.getString("gaodey"));
					poiMap.put("glongitude", item.getString("gaodex"));
					poiList.add(poiMap);
				}
				// Markers are added only after every record has parsed. If a key is missing, the
				// first loop throws JSONException and no marker is drawn, although the count text
				// above is already set.
				if( poiList.size()!=0 ){
					for( Map<String, String> tmpMap:poiList ){
						LatLng latLng = new LatLng(Double.parseDouble(tmpMap.get("latitude")),Double.parseDouble(tmpMap.get("longitude")));
						MarkerOptions option = new MarkerOptions().position(latLng).icon(poiBitmap);
						//能否由远及增量变化的图层
						option.isPerspective();
						Bundle bundle=new Bundle();
						bundle.putString("title", tmpMap.get("title"));
						bundle.putString("type", "poi");
						bundle.putString("address", tmpMap.get("address"));
						//高德地图经纬度
						bundle.putString("glatitude", tmpMap.get("glatitude"));
						bundle.putString("glongitude", tmpMap.get("glongitude"));
						// The Bundle is the only data the marker listener receives, so every key
						// that the listener reads must be put here.
						option.extraInfo(bundle);
						mBaiduMap.addOverlay(option);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// This runs both when parsing succeeds and when it throws JSONException.
				hideProgress();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Sys.showToast("无法连接服务器，请检查网络后重试");
		}
	};
}

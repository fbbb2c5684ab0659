/*
 * Shows pilot residential communities near the user's start point on a Baidu map, each with up to
 * two photos in its info window. initData builds the image loader options, inflates one
 * info-window view holding two image views, registers the map listeners, and POSTs the start
 * coordinates together with a radius. The response handler parses each community into poiList,
 * then adds a marker whose extra Bundle holds the title, a second coordinate pair, the average
 * value and the image URLs under keys image1, image2 and so on. A marker tap rebuilds image_list
 * and refills the shared view from that Bundle, sets GLocEnd and centres the map. The view's
 * button starts navigation, and its images open ShowImageViewActivity with image_list.
 */
package com.galsavio.szwcg.garbageclassification;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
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
import com.galsavio.szwcg.view.ShowImageViewActivity;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试点小区地图
 */

public class ThePilotAreaActivity extends BasicMapActivity {

	/**弹窗显示视图*/
	private View view;

	/** 弹窗显示相关 */
	private TextView infoWindowTitle;
	private Button confirmSubmit;
	
	/** 试点小区列表 */
	private List<Map<String, Object>> poiList = new ArrayList<Map<String, Object>>();
	//图片
	private ImageView image1View, image2View;
	/**
	 * Holds the image URLs of the currently tapped community; it is rebuilt on each marker click
	 * and passed whole to the image viewer.
	 */
	private final ArrayList<String> image_list = new ArrayList<String>();
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	
	@Override
	public void initData() {
		// 加载图片
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					// 设置图片在下载期间显示的图片
					.showStubImage(R.drawable.img_default_big)
					// 设置图片Uri为空或是错误的时候显示的图
					.showImageForEmptyUri(R.drawable.img_default_big)
					// 设置图片加载/解码过程中错误时候显示的图片
					.showImageOnFail(R.drawable.img_default_big)
					// 设置下载的图片缓存在内存和磁盘中
					.cacheInMemory().cacheOnDisc()
					.displayer(new BitmapDisplayer() {
						@Override
						public Bitmap display(Bitmap bm, ImageView imageview) {
							Matrix matrix = new Matrix();  
	                        int height = bm.getHeight();  
	                        int width = bm.getWidth();  
	                        Bitmap copy = Bitmap.createBitmap(bm, 0, 0,  
	                                width, height, matrix, true);  
	                        imageview.setImageBitmap(copy);  
	                        imageview.setScaleType(ImageView.ScaleType.FIT_XY);
							return null;
						}
					}).build();
		}
		

		// 获取弹框布局文件
		view = inflater.inflate(R.layout.map_show_infowindow_shidianxiaoqu, null);
		
		//图片显示
		image1View = (ImageView) view.findViewById(R.id.image1);
		image2View = (ImageView) view.findViewById(R.id.image2);
		// Both images use the same listener type, so tapping either one opens the whole list, not
		// just the tapped image.
		image1View.setOnClickListener(new ImageOnClickListener());
		image2View.setOnClickListener(new ImageOnClickListener());
		
		infoWindowTitle = (TextView) view.findViewById(R.id.map_title);
		confirmSubmit = (Button) view.findViewById(R.id.confirmSubmit);
		confirmSubmit.setOnClickListener(new ConfirmSubmitClickListener());
		
		TextView bottom_ioc = (TextView) view
				.findViewById(R.id.map_bottom_ioc);
		bottom_ioc.setTypeface(iconfont);
		
		// 地图标记点击监听
		mBaiduMap.setOnMarkerClickListener(new MyOnMarkerClickListener());
		mBaiduMap.setOnMapClickListener(new MysetOnMapClickListener());


		// 获取试点小区数据
		UMOHttpService.stop(this, true);
		RequestParams params = new RequestParams();
		// startLatLng is inherited and must be non-null by the time initData runs, or this line
		// throws NullPointerException.
		params.add("latitude",startLatLng.latitude + "");
		params.add("longitude",startLatLng.longitude + "");
		params.add("radius", "1000");
		UMOHttpService.post("http://city-services.example/SzHuanWeiService/green/greenlist.action", params, responseHandler);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public String getHeadTitle() {
		return "试点小区";
	}

	/**
	 * 去这里
	 */
	private class ConfirmSubmitClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			/**隐藏弹框消息*/
			mBaiduMap.hideInfoWindow();
			initNavigation();
		}
	}

	
	/**
	 * 图片点击
	 */
	private class ImageOnClickListener implements
	android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// When the list is empty, as for a community with no usable image URLs, the tap does
			// nothing.
			if (image_list.size() > 0) {
				Intent intent = new Intent(ThePilotAreaActivity.this,
						ShowImageViewActivity.class);
				intent.putStringArrayListExtra("image_list", image_list);
				startActivity(intent);
			}
		}
	}
	
	private class MyOnMarkerClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// The list is cleared on every tap, including taps on markers that are not "poi", so
			// the gallery never shows images from a previously tapped community.
			image_list.clear();
			
			marker.getExtraInfo().getString("average");
			String type = Sys.isCheckNull(marker.getExtraInfo().getString("type"));
			if ("poi".equals(type)) {
				// The navigation end point is taken from the Gaode pair of the tapped community (the
				// user's own marker has none), named by the community's title.
				GLocEnd = new Location();
				GLocEnd.setLat(Double.parseDouble(marker.getExtraInfo().getString("gdmapy_gd")));
				GLocEnd.setLng(Double.parseDouble(marker.getExtraInfo().getString("gdmapx_gd")));
				GLocEnd.setAddress(marker.getExtraInfo().getString("title"));
				// A missing key returns the given default instead of null, and only values that
				// pass Sys.isNotNull are added to image_list.
				String image1 = "", image2 = "";
				try {
					image1 = marker.getExtraInfo().getString("image1", "");
					if( Sys.isNotNull(image1) ){
						image_list.add(image1);
					}
					image2 = marker.getExtraInfo().getString("image2", "");
					if( Sys.isNotNull(image2) ){
						image_list.add(image2);
					}
					
				} catch (Exception e) {}
				
				String title = marker.getExtraInfo().getString("title");
				// Both views are always loaded, even when a URL is missing, so a photo left from
				// the previous community is replaced by the loader's placeholder.
				imageLoader.displayImage(image1, image1View, options, null);
				imageLoader.displayImage(image2, image2View, options, null);
				infoWindowTitle.setText(title);
				
				// Unlike GLocEnd, poiLatLng is the marker's own position, and here it anchors the
				// window and recentres the map.
				poiLatLng = marker.getPosition();

				InfoWindow infoWindow = new InfoWindow(view, poiLatLng, -85);
				mBaiduMap.showInfoWindow(infoWindow);
				// 地图切换到该点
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
			// A tap anywhere away from a marker closes the info window.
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
				bmapimageview.setImageResource(R.drawable.building);
				bmaptext.setText("试点小区总数："+list.length()+"个");
				// The list is cleared so that a repeated response replaces the previous records.
				poiList.clear();
				for( int i=0; i<list.length(); i++ ){
					JSONObject item = list.getJSONObject(i);
					Map<String, Object> poiMap = new HashMap<String, Object>();
					poiMap.put("latitude", item.getString("latitude"));
					poiMap.put("longitude", item.getString("longitude"));
					poiMap.put("title", item.getString("greenName"));
					poiMap.put("id", item.getString("id"));
					
					poiMap.put("bdmapx_bd", item.getString("bdmapx_bd"));
					poiMap.put("bdmapy_bd", item.getString("bdmapy_bd"));
							
					poiMap.put("gdmapx_gd", item.getString("gdmapx_gd"));
					poiMap.put("gdmapy_gd", item.getString("gdmapy_gd"));
					poiMap.put("average", item.getString("average"));
					
					// Every record must contain a greenImages array. Each element's srcpath is
					// added in order, and an empty array gives an empty list.
					JSONArray images_json = item.getJSONArray("greenImages");
					List<String> image_url_list = new ArrayList<String>();
					for(int k = 0; k<images_json.length(); k++){
						JSONObject image = images_json.getJSONObject(k);
						String image_url = image.getString("srcpath");
						image_url_list.add(image_url);
					}
					poiMap.put("imageUrl", image_url_list);
					
					poiList.add(poiMap);
				}
				// Markers are added only after every record has parsed. A JSONException in the
				// first loop leaves the map without markers, although the count text is already
				// set.
				if(poiList.size()!=0){
					for( Map<String, Object> tmpMap:poiList ){
						// Markers are placed at the bd pair, with bdmapy_bd as latitude and
						// bdmapx_bd as longitude, so "22.54" and "114.05" give LatLng(22.54,
						// 114.05). The latitude, longitude and id values stored above are not used
						// to place markers.
						LatLng latLng = new LatLng(Double.parseDouble((String) tmpMap.get("bdmapy_bd")),Double.parseDouble((String) tmpMap.get("bdmapx_bd")));
						MarkerOptions option = new MarkerOptions().position(latLng).icon(poiBitmap);
						//能否由远及增量变化的图层
						option.isPerspective();
						Bundle bundle=new Bundle();
						bundle.putString("title", (String) tmpMap.get("title"));
						
						bundle.putString("gdmapx_gd", (String) tmpMap.get("gdmapx_gd"));
						bundle.putString("gdmapy_gd", (String) tmpMap.get("gdmapy_gd"));
						bundle.putString("average", (String) tmpMap.get("average"));
						//标识
						bundle.putString("type", "poi");
						//图片
						List<String> image_url_list = (List<String>) tmpMap.get("imageUrl");
						
						// Keys are numbered from 1, so three srcpath entries give image1, image2
						// and image3, though the marker listener reads only the first two.
						for( int i = 0; i < image_url_list.size(); i++ ){
							bundle.putString("image" + (i+1), image_url_list.get(i));
						}

						option.extraInfo(bundle);
						mBaiduMap.addOverlay(option);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				// This runs whether parsing succeeded or threw JSONException.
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

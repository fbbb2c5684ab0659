/*
 * Loads the case records for this screen with one GET request when the screen is created and shows
 * them in a list. The JSON array response is turned into one BaseData record per element, holding
 * the event id, a combined category, the description, the location, lists of original images and
 * post-handling images, and the rfo status entries. Each record is added to the shared list field,
 * which the list adapter was given at creation, and the adapter is refreshed. A failed request
 * shows a toast and hides the progress indicator.
 */
package com.galsavio.szwcg.goodevent;

import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.Sys;
import com.galsavio.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**********优秀案卷*************/
public class GoodEventActivity extends SetLayoutSZCGCommonActivity {
	private XListView listView;
	private GoodEventListViewAdapter eventListViewAdapter;
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		// Both pull gestures are turned off below, so the single request in initData is the only
		// source of rows.
		listView = (XListView) findViewById(R.id.goodEventListView);
		listView.setXListViewListener(new GoodEventListViewListener());
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// The adapter gets the same list instance the response handler appends to; list is
		// declared further down but, as a field initializer, already exists when onCreateInit
		// runs.
		eventListViewAdapter = new GoodEventListViewAdapter(list, this);
		listView.setAdapter(eventListViewAdapter);
		initData();
	}

	/*********
	 * 获取网络数据
	 */
	private void initData() {
		RequestParams params = new RequestParams();
		// UMOHttpService.stop is called for this activity before the request is sent; params is
		// empty, so no query parameters are added.
		UMOHttpService.stop(this, true);
		UMOHttpService
				.get("http://service.example/szcgServices/service/dossier/excellentworkorder.do",
						params, responseHandler);
		
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// The body must parse as a JSON array whose elements each hold an eventList object
			// plus imageUrls, imageUrlsDeal and rfo arrays.
			JSONArray  resultArray = JSON.parseArray(content);
			for(int i=0 ;i<resultArray.size();i++){
				BaseData baseData = BaseData.newInstance(); 
				//获取json对象
				JSONObject eventListObj = resultArray.getJSONObject(i);
				
				//eventList对象
				JSONObject eventObj = eventListObj.getJSONObject("eventList");
				
				//事件id
				baseData.put("eventId", Sys.isCheckNull(eventObj.getString("eventId")));
				
				String eventCategoryLarge = eventObj.getString("eventCategoryLarge");
				
				String eventCategorySmall = eventObj.getString("eventCategorySmall");
				
				// Stored as "large|small", e.g. "A" and "B" give "A|B"; string concatenation turns
				// a missing field into the text "null".
				baseData.put("eventCategory",eventCategoryLarge+"|"+eventCategorySmall);
				
				//备注
				String description = eventObj.getString("description"); 
				// Description and location are stored as received; the list adapter applies
				// Sys.isCheckNull to them when binding, unlike eventId, which is checked here.
				baseData.put("description", description);
				
				//地址
				String location = eventObj.getString("location");
				baseData.put("location", location);
				
				
				//事件原图
				JSONArray imageUrls = eventListObj.getJSONArray("imageUrls");
				List<BaseData>  imagePathList = new ArrayList<BaseData>(); 
				// Only the original-image loop is guarded: if it throws, the imageUrls key is left
				// unset for this record and only a log line is written.
				try{
					for(int j=0;j<imageUrls.size();j++){
						JSONObject image = imageUrls.getJSONObject(j);
						String imagePath = image.getString("imagePath");
						
						imagePathList.add(BaseData.newInstance("imagePath", imagePath));
					}
					baseData.put("imageUrls", imagePathList);
				}catch(Exception e){
					Log.i("glm", "yic");
				}
				
				//处置后图片
				JSONArray imageUrlsDeal = eventListObj.getJSONArray("imageUrlsDeal");
				List<BaseData> imageUrlsDealList = new ArrayList<BaseData>(); 
				for(int j=0;j<imageUrlsDeal.size();j++){
					JSONObject image = imageUrlsDeal.getJSONObject(j);
					String imagePath = image.getString("imagePath");
					
					imageUrlsDealList.add(BaseData.newInstance("imagePath", imagePath));
				}
				// Stored even when empty; the list adapter adds a placeholder image to an empty
				// list when it binds the row.
				baseData.put("imageUrlsDeal", imageUrlsDealList );
				
				//rfo状态
				JSONArray rfo = eventListObj.getJSONArray("rfo");
				List<BaseData>  rfoList = new ArrayList<BaseData>();
				for(int k=0;k<rfo.size();k++){
					JSONObject  rfoObj = rfo.getJSONObject(k);
					String  status = rfoObj.getString("status");
					String  restore = rfoObj.getString("restore");
					String  rfotime = rfoObj.getString("rfotime");
					
					// Each rfo entry keeps status, restore and rfotime, read from the entry by
					// those names.
					BaseData rfoBaseData = BaseData.newInstance("status", status).put("restore", restore).put("rfotime", rfotime);
					rfoList.add(rfoBaseData);
				}
				baseData.put("rfo", rfoList);
				// Add and refresh happen inside the loop, so a response of 5 elements notifies the
				// adapter 5 times.
				list.add(baseData);
				eventListViewAdapter.refresh(list);
			}
			

		}
		@Override
		public void onFailure(int statusCode, Throwable error,String content) {
			// Only the failure path hides the progress indicator; onSuccess does not call
			// hideProgress.
			ToastShow("服务异常，请稍后重试");
			hideProgress();
		}
	};
	private final List<BaseData> list = new ArrayList<BaseData>();
	/**
	 * Layout resource and title text are returned to the base activity through these overrides.
	 */
	@Override
	public int getLayoutResId() {
		return R.layout.activity_goodevent;
	}

	@Override
	public String getHeadTitle() {
		return "优秀案卷";
	}

}

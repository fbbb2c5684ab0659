/*
 * Shows a paged list of lighting events for one status, fetched from a remote service into a
 * pull-to-refresh XListView. onCreateView and onRefresh reset page to 1, clear the shared list and
 * call initData, while onLoadMore calls initData with the current page so results are appended.
 * The response handler adds each returned event to list, advances page and enables load-more only
 * after a full page. Tapping a row opens LightingDetails for that event. The host activity must be
 * a LightingListActivity, because it is cast and used for the progress indicator and the count.
 */
package com.galsavio.szwcg.lighting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsavio.domin.Db_lightList;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.view.XListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightingListFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * page is the next page to request; it starts at 1 and only a non-empty response advances it.
	 */
	private int page = 1,pageSize = 10;//当前页数，每页条数
	private View view;//界面view
	private XListView listView;//加载listView
	private boolean loadMore = false,isRefresh = false;//刷新
	private TextView nullTv;
	private LightingListActivity activity;
	private List<Db_lightList> list;//列表数据
	private LightListAdapter adapter;//列表的适配器
	/**
	 * Status sent with every request and passed on to the detail screen; it stays "1" when no
	 * arguments were set.
	 */
	private String newstypeid = "1";
	
	public LightingListFragment() {
	}

	/**
	 * The status is also put into the arguments so onCreateView can restore it when the system
	 * recreates the fragment through the no-argument constructor.
	 */
	public LightingListFragment(String newstypeid) {
		this.newstypeid = newstypeid;
		Bundle arguments = new Bundle();
		arguments.putString("newstypeid", newstypeid);
		setArguments(arguments);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.newslist_fragment, null);
		// Throws ClassCastException if the fragment is hosted by any other activity.
		activity = (LightingListActivity) getActivity();
		if (getArguments() != null) {
			newstypeid = getArguments().getString("newstypeid");
		}
		initViews();//初始界面信息
		// 加载数据
		page = 1;
		loadMore = false;
		// list is created in initViews, so this clear has to come after initViews.
		list.clear();
		onLoad();
		isRefresh = true;
		initData();
		return view;
	}
	
	/**
	 * 加载列表数据
	 */
	private void initData(){
		SharedPreferences share = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String username = share.getString("userName", "");
		
		RequestParams params = new RequestParams();
		params.add("userName", username);
		params.add("status",newstypeid);
		params.add("pageIndex", page + "");
		params.add("pageSize", pageSize + "");
		params.add("address", "");
		UMOHttpService.stop(getActivity(), true);
		UMOHttpService.get("http://cityservice.example/cityServices/service/dossierZM/eventzmlist.do", params, responseHandler);
		activity.showLoadProgress();
	}
	
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, String content) {
			activity.hideLoadProgress();
			try {
				JSONObject obj = new JSONObject(content);
				JSONArray lightlist = obj.getJSONArray("eventList");
				// The count is read from every successful response and handed to the activity,
				// even when the page is empty.
				int apprasingCount=obj.getInt("apprasingCount");
				activity.setNum(apprasingCount);
				// Only a non-empty page advances page, so a later load-more after an empty page
				// requests the same page again.
				if (lightlist != null && lightlist.length() > 0) {
					// 页码加一，添加本页数据
					page++;
					nullTv.setVisibility(View.GONE);
					for (int j = 0; j < lightlist.length(); j++) {
						JSONObject newslistItem = lightlist.getJSONObject(j);
						
						String lightType;
						// Category id 11 gets the repair label; any other id gets the dark-area
						// label.
						if(newslistItem.getInt("eventCategoryId")==11){
							lightType="故障报修";
						}else{
							lightType="暗区上报";
						}
						Db_lightList  listItem = new Db_lightList(
								
								newslistItem.getString("eventId"), 
								lightType,
								newslistItem.getString("equipmentNumber"), 
								newslistItem.getString("imageurl"),
								newslistItem.getString("eventTime")
								
								);
						list.add(listItem);
					}
					adapter.refresh(list);
				}
				if (list.size() == 0) {
					nullTv.setVisibility(View.VISIBLE);
				}
				listView.hideFooterView();
				// With pageSize 10, a response of 7 items disables load-more, while exactly 10
				// enables it, even if the next request then returns nothing.
				if (lightlist.length() < pageSize) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			// On failure only the progress indicator is hidden; list and page stay as they were.
			activity.hideLoadProgress();
		}
	};
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		list = new ArrayList<Db_lightList>();
		nullTv = (TextView) view.findViewById(R.id.nullTv);
		nullTv.setText("当前列表无数据");
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new listViewOnItemClickListener());
		adapter = new LightListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// Load-more is turned off until the response decides, based on that page's size, whether
		// to enable it again.
		page = 1;
		list.clear();
		listView.setPullLoadEnable(false);
		onLoad();
		isRefresh = true;
		initData();
		// The request is asynchronous, so the indicators stop right away rather than when the data
		// arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	public void onLoadMore() {
		// page and list are not reset here, so the next page's items are appended to the rows
		// already shown.
		listView.showFooterView();
		onLoad();
		initData();
		listView.stopLoadMore();
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(sdf.format(new Date()));
	}
	
	/**
	 * listView点击事件
	 */
	class listViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position!=0){    //点击的不是头部信息
				Intent intent = new Intent(getActivity(),LightingDetails.class);
				// Rows are shifted by one from list indices, so tapped position 3 opens list item
				// 2.
				intent.putExtra("eventID", list.get(position-1).getId());
				intent.putExtra("newstypeid", newstypeid);
				startActivity(intent);	
			}
		}
	}
}

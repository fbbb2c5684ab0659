/*
 * Shows a paged list of news items fetched from a remote service: the first three items of the
 * first page feed a carousel at the top, and the rest fill ordinary rows. page, loadMore, list and
 * listTop are shared between the request methods and the response handler, and the two lists are
 * the same objects the adapter holds. onCreate and onRefresh reset that state and ask for page 1,
 * and onLoadMore asks for the next page. The handler parses the reply, advances page, refreshes
 * the adapter and decides whether pull-up loading stays enabled.
 */
package com.galsavio.szwcg.huanwei.newsinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.domin.Db_NewsList;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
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

public class NewInfoActivity extends SZWCGCommonActivity implements XListView.IXListViewListener {
	private XListView listView;
	private NewsListAdapter adapter;
	private List<Db_NewsList> listTop;
	private List<Db_NewsList> list;
	private TextView nullTv;
	/**
	 * Starts at 1 and grows by one only when a reply holds at least one item, so it names the next
	 * page to request.
	 */
	private int page = 1;//加载数据页面
	private int pageSize = 10;//加载数据页大小
	/**
	 * False means the next reply is a first page whose leading items go to the carousel; true
	 * means every item is appended to list.
	 */
	private boolean loadMore = false;//加载更多判断

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_new_info);
		headTitle.setText("新闻动态");
		initListView();
		// initListView must run first, because it creates the lists cleared here.
		page = 1;
		loadMore = false;
		list.clear();
		listTop.clear();
		onLoad();
		initData();
	}

	public void initListView() {
		listView = (XListView) findViewById(R.id.listview);
		listTop = new ArrayList<Db_NewsList>();
		list = new ArrayList<Db_NewsList>();
		nullTv = (TextView) findViewById(R.id.nullTv);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);// 关闭上拉加载
		listView.setOnItemClickListener(new listViewOnItemClickListener());
		adapter = new NewsListAdapter(this, list, listTop);
		listView.setAdapter(adapter);
	}

	private void initData() {
		RequestParams params = new RequestParams();
		params.add("hwnewstypeid", "1");
		params.add("pageIndex", page + "");
		params.add("pageSize", pageSize + "");
		UMOHttpService.stop(this, true);
		UMOHttpService.get("http://service.example/SzHuanWeiService/dbhwnews/list.action", params, newsListHandler);
		showProgress();
	}

	/**
	 * 新闻列表数据回调
	 */
	AsyncHttpResponseHandler newsListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			hideProgress();
			try {
				JSONObject obj = new JSONObject(content);
				JSONArray data = obj.getJSONArray("hwnews");
				if (data != null && data.length() > 0) {
					// Because page moves only on a non-empty reply, an empty or failed reply
					// leaves the next load asking for the same page again.
					page = page + 1;
					nullTv.setVisibility(View.GONE);
					for (int j = 0; j < data.length(); j++) {
						JSONObject data_item = data.getJSONObject(j);
						Db_NewsList item = new Db_NewsList(data_item.getString("id"), data_item
								.getString("publictime"), data_item.getString("title"), data_item
								.getString("fileurl"));
						// 首次加载的前三条放入顶部滚动图
						if (loadMore) {
							list.add(item);
						} else {
							// On a first page of 10 items, items 0 to 2 go to listTop and items 3
							// to 9 go to list.
							if (j < 3) {
								listTop.add(item);
							} else {
								list.add(item);
							}
						}
					}
					adapter.refresh(list, listTop);
				}
				if (list.size() == 0 && listTop.size() == 0) {
					nullTv.setVisibility(View.VISIBLE);
				}
				listView.hideFooterView();
				// A reply shorter than pageSize, for example 7 of 10, is treated as the last page
				// and turns pull-up loading off, while a full page leaves it on.
				if (data.length() < pageSize) {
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
			// Only the progress indicator is cleared, so page, the lists and the pull-load state
			// keep their earlier values.
			hideProgress();
		}

	};

	@Override
	public void onRefresh() {
		loadMore = false;
		list.clear();
		listTop.clear();
		// The emptied lists are pushed to the adapter before the request, so old rows disappear
		// while page 1 loads.
		adapter.refresh(list, listTop);
		listView.setPullLoadEnable(false);
		page = 1;
		onLoad();
		initData();
		// stopRefresh and stopLoadMore run straight after the request is sent, not when the reply
		// arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The carousel goes with the screen
		adapter.stopTask();
	}

	@Override
	public void onLoadMore() {
		loadMore = true;
		listView.showFooterView();
		onLoad();
		initData();
		listView.stopLoadMore();
	}

	/**
	 * Stops both list indicators and stamps the current time as the list's refresh time.
	 */
	@SuppressLint("SimpleDateFormat") private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// 设置显示时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		listView.setRefreshTime(sdf.format(new Date()));
	}

	/**
	 * 列表点击事件监听
	 */
	class listViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions below 2 are not treated as news rows; position 2 maps to list index 0,
			// position 3 to index 1, and so on.
			if (position > 1) {
				String list_id = list.get(position-2).getNewsId();
				Intent intent =new Intent(NewInfoActivity.this,CommonWebViewNoJSBack.class);
				intent.putExtra("url", "http://service.example/SzHuanWeiService/dbhwnews/detailed.action?id="+list_id);
				intent.putExtra("title", "详情");
				startActivity(intent);
			}
		}
	}
}

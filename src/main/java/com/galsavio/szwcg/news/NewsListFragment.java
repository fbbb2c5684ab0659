/*
 * Shows one news category's paged list in an `XListView`, with a banner row on top. `onCreateView`
 * reads the category id from the arguments, builds the lists and adapter, resets paging and sends
 * the first request. `initData` sends the user name, category id, page and page size.
 * `newsListHandler` appends the reply to `list`, fills `listTop` only after a refresh, advances
 * `page` and enables or disables pull-to-load-more. Pull-to-refresh clears both lists and starts
 * again at page 1, and tapping a news row opens its detail page in a web view activity.
 */
package com.galsavio.szwcg.news;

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

import com.galsavio.domin.Db_NewsList;
import com.galsavio.domin.Db_NewsListTop;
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

@SuppressLint("ValidFragment")
public class NewsListFragment extends Fragment implements XListView.IXListViewListener{
	private XListView listView;
	private NewsListAdapter adapter;
	private List<Db_NewsList> list;
	private List<Db_NewsListTop> listTop;
	private View view;
	/**
	 * `page` is the next 1-based page to request. `pageSize` is both the request size and the
	 * threshold for allowing load-more.
	 */
	private int page=1;
	private int pageSize=10;
	private boolean loadMore=false;
	private NewsActivity activity;
	/**
	 * True when the next reply should fill the banner list; set for the first load and for each
	 * refresh.
	 */
	private boolean isRefresh=false;
	private String newstypeid;
	
	/**
	 * The system needs a no-argument constructor to recreate the fragment; the category then comes
	 * from the arguments alone.
	 */
	public NewsListFragment(){
	}
	
	public NewsListFragment(String newstypeid){
		this.newstypeid=newstypeid;
		// Kept in the arguments too, so a fragment the system recreates gets its category back
		Bundle arguments=new Bundle();
		arguments.putString("newstypeid", newstypeid);
		setArguments(arguments);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.newslist_fragment, null);
		activity = (NewsActivity) getActivity();
		// Re-reading the id from the arguments gives both constructors the same source for it.
		newstypeid=getArguments().getString("newstypeid");
		
		// `initViews` must come first because it creates the lists cleared below.
		initViews();
		page=1;
		loadMore=false;
		list.clear();
		listTop.clear();
		onLoad();
		isRefresh=true;
		initData();
		return view;
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	private void initData() {
		// The user name comes from the "userInfo" preferences and is empty if none is saved.
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String username = sp.getString("userName", "");

		RequestParams params = new RequestParams();
		params.add("userName", username);
		params.add("newstypeid", newstypeid);
		params.add("pageIndex", page+"");
		params.add("pageSize",pageSize+"");
		
		UMOHttpService.stop(getActivity(), true);
		UMOHttpService.get("http://city.example/services/service/news/getListAjax.do", params, newsListHandler);
		// The progress indicator is hidden again in both `onSuccess` and `onFailure` of
		// `newsListHandler`.
		activity.showLoadProgress();
	
	}
	private TextView nullTv;
	private void initViews() {
		this.listTop=new ArrayList<Db_NewsListTop>();
		this.list=new ArrayList<Db_NewsList>();
		
		nullTv=(TextView)view.findViewById(R.id.nullTv);
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until a reply brings a full page.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new listViewOnItemClickListener());
		adapter = new NewsListAdapter(getActivity(), list,listTop);
		
		listView.setAdapter(adapter);
	}

	
	//#################分页
		AsyncHttpResponseHandler newsListHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Hidden before parsing, so the progress indicator goes away even if the JSON is
				// malformed.
				activity.hideLoadProgress();
				try {
					JSONObject obj = new JSONObject(content);
					JSONArray dbavertisinglist = obj.getJSONArray("dbavertisinglist");
					JSONArray newslist = obj.getJSONArray("news");
					
					if (newslist != null && newslist.length() > 0) {
						// page advances whenever news came, with or without banners; otherwise the
						// same page is asked for again.
						if (dbavertisinglist != null) {
							page++;
							nullTv.setVisibility(View.GONE);
							// Banners are read only from the first reply after a refresh; a page 2
							// reply's banners are ignored because `isRefresh` is false by then.
							if (isRefresh) {
								for (int i = 0; i < dbavertisinglist.length(); i++) {
									JSONObject dbavertisinglistItem = dbavertisinglist.getJSONObject(i);
									Db_NewsListTop listTopItem = new Db_NewsListTop(dbavertisinglistItem.getString("id"), dbavertisinglistItem.getString("createtime"), dbavertisinglistItem.getString("imagepath")
											, dbavertisinglistItem.getString("title"));
									listTop.add(listTopItem);
								}
							}
							isRefresh = false;
							for (int i = 0; i < newslist.length(); i++) {
								JSONObject newslistItem = newslist.getJSONObject(i);
								// New items are appended, so successive pages accumulate in one
								// list.
								Db_NewsList listItem = new Db_NewsList(newslistItem.getString("newsId"), newslistItem.getString("publishTime"), newslistItem.getString("title"),newslistItem.getString("imageurl"));
								list.add(listItem);
							}
							adapter.refresh(list,listTop);
						}
					}
					
					// Shows the empty-state text only when there are neither news items nor
					// banners.
					if(list.size()==0 && listTop.size()==0){
						nullTv.setVisibility(View.VISIBLE);
					}
					
					listView.hideFooterView();
					// A short page marks the end: 7 items with a page size of 10 disable
					// load-more, while 10 items enable it.
					if (newslist.length() < pageSize) {
						// 设置不可以加载更多
						listView.setPullLoadEnable(false);
					} else {
						// 设置可以加载更多
						listView.setPullLoadEnable(true);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, String content) {
				// On failure only the progress indicator is hidden; `page` is unchanged, so the
				// next load asks for the same page.
				activity.hideLoadProgress();
			}
		};
		@Override
		public void onRefresh() {
			// Clearing and notifying at once removes the old rows before the reply arrives. Both
			// indicators are stopped right after the request is sent, without waiting for the
			// reply.
			list.clear();
			listTop.clear();
			adapter.refresh(list,listTop);
			listView.setPullLoadEnable(false);
			page=1;
			onLoad();
			isRefresh=true;
			initData();
			listView.stopRefresh();
			listView.stopLoadMore();
		}


		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// The banner carousel goes with the list
			adapter.stopTask();
		}

		@Override
		public void onLoadMore() {
			// Requests the current `page`, which the last successful reply advanced.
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

		class listViewOnItemClickListener implements AdapterView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header, position 1 the banner row
				if(position>1){
					// Subtracting 2 skips both rows above the news: position 2 opens
					// `list.get(0)`. The news id is appended to the detail page address passed to
					// the web view.
					Db_NewsList item = list.get(position-2);
					String listId = item.getNewsId();
					Intent intent = new Intent(getActivity(), CommonWebViewNoJSBack.class);
					intent.putExtra("url", "http://city.example/services/service/news/newslistbyid.do?newId="+listId);
					intent.putExtra("title", "新闻详情");
					startActivity(intent);
				}
			}
		}
}

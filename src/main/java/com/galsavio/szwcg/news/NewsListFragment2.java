/*
 * Shows one news category as a paged list, with a banner of top items above it, fetched from the
 * news service by category id. Creating the view, pulling to refresh and pulling to load more all
 * end in initData. initData sends the current page, the page size, the stored user name and the
 * category id. newsListHandler then parses the reply into list and listTop and pushes both to the
 * adapter. The page counter and the isRefresh flag are shared between the request side and the
 * handler: page advances only on a reply that carries news, and the banner array is read only
 * while isRefresh is set.
 */
package com.galsavio.szwcg.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.galsavio.szwcg.mian.CenterNewsActivity;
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
public class NewsListFragment2 extends Fragment implements XListView.IXListViewListener {

    private CenterNewsActivity activity;
    private XListView listView;
    private NewsListAdapter adapter;
    private TextView nullTv;
    private View view;
    /**
     * One-based page index sent as "pageIndex". It is reset to 1 on create and on refresh, and
     * raised by one after each reply that carries news.
     */
    private int page = 1;
    /**
     * Number of items asked for per request. It is also the load-more threshold: a reply shorter
     * than this turns paging off.
     */
    private int pageSize = 10;

    private List<Db_NewsList> list;

    private List<Db_NewsListTop> listTop;

    private boolean loadMore = false;
    /**
     * True from a first or refresh request until its first reply with news, so banner items are
     * collected once per refresh and load-more replies leave listTop alone.
     */
    private boolean isRefresh = false;

    private String newstypeid;

    /**
     * For the system, which recreates the fragment with its arguments.
     */
    public NewsListFragment2() {
    }

    /**
     * Keeps the category id that initData sends as "newstypeid" on every request, in the arguments
     * too, so a recreated fragment gets it back.
     */
    public NewsListFragment2(String newstypeid) {
        this.newstypeid = newstypeid;
        Bundle arguments = new Bundle();
        arguments.putString("newstypeid", newstypeid);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.newslist_fragment, null);
        activity = (CenterNewsActivity) getActivity();
        // Read back from the arguments, not the field, since a fragment rebuilt through the
        // no-argument constructor has no field value.
        newstypeid = getArguments().getString("newstypeid");
        initViews();
        page = 1;
        loadMore = false;
        // Empties both lists that initViews just bound to the adapter, so the first page starts
        // from nothing.
        list.clear();
        listTop.clear();
        onLoad();
        isRefresh = true;
        initData();

        return view;
    }

    private void initData() {
        // The user name comes from the "userInfo" preferences and is empty when none is stored.
        // The request uses whatever page is current, so callers set page before calling.
        String username = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");
        RequestParams params = new RequestParams();
        params.add("userName", username);
        params.add("newstypeid", newstypeid);
        params.add("pageIndex", "" + page);
        params.add("pageSize", "" + pageSize);
        UMOHttpService.stop(getActivity(), true);
        UMOHttpService.get("http://cityportal.example/szcgServices/service/news/getListAjax.do", params, newsListHandler);
        // Both handler callbacks hide this progress, on success and on failure.
        activity.showLoadProgress();

    }

    private void initViews() {
        listTop = new ArrayList<>();
        list = new ArrayList<Db_NewsList>();
        nullTv = (TextView) view.findViewById(R.id.nullTv);
        listView = (XListView) view.findViewById(R.id.listView);

        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(new listViewOnItemClickListener());
        adapter = new NewsListAdapter(getActivity(), list, listTop);
        listView.setAdapter(adapter);
    }

    /**
     * 点击新闻查询新闻详情
     */
    class listViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows 0 (the list header) and 1 (the banner) open nothing. Any other row maps to list
            // index position - 2, so row 2 opens the first news item.
            if (position > 1) {
                String listId = list.get(position - 2).getNewsId();
                Intent intent = new Intent(getActivity(), CommonWebViewNoJSBack.class);
                intent.putExtra("url", "http://cityportal.example/szcgServices/service/news/newslistbyid.do?newId=" + listId);
                intent.putExtra("title", "新闻详情");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Both lists are cleared and the empty lists are handed to the adapter before the request,
        // so old rows vanish at once. Load-more stays off until the reply shows a full page.
        list.clear();
        listTop.clear();
        adapter.refresh(list, listTop);
        listView.setPullLoadEnable(false);
        page = 1;
        onLoad();
        isRefresh = true;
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
        // Load-more leaves page and isRefresh as they are, so it asks for the page after the last
        // one that had news and appends only news items.
        listView.showFooterView();

        onLoad();
        initData();
        listView.stopLoadMore();

    }

    /**
     * Ends any running pull animation and stamps the header with the current time as "yyyy-MM-dd
     * HH:mm:ss". Callers run it before sending the request, not after the reply.
     */
    @SuppressLint("SimpleDateFormat")
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        listView.setRefreshTime(sdf.format(new Date()));
    }

    // ---------------------获取新闻list---------------------------------------//
    AsyncHttpResponseHandler newsListHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, String content) {
            // Hidden first, so the spinner goes away even when the parsing below throws.
            activity.hideLoadProgress();
            try {
                JSONObject obj = new JSONObject(content);
                JSONArray dbavertisinglist = obj.getJSONArray("dbavertisinglist");
                JSONArray newslist = obj.getJSONArray("news");
                // When the news array is empty, nothing is added and page is not advanced. A later
                // load-more asks for the same page again.
                if (newslist == null || newslist.length() <= 0 || dbavertisinglist == null) {
                } else {
                    page++;
                    nullTv.setVisibility(View.GONE);
                    if (isRefresh) {

                        for (int i = 0; i < dbavertisinglist.length(); i++) {
                            JSONObject dbavertisinglistItem = dbavertisinglist.getJSONObject(i);
                            Db_NewsListTop listTopItem = new Db_NewsListTop(dbavertisinglistItem.getString("id"), dbavertisinglistItem.getString("createtime"),
                                    dbavertisinglistItem.getString("imagepath"), dbavertisinglistItem.getString("title"));
                            listTop.add(listTopItem);
                        }

                    }
                    // Cleared after every reply that carries news, refresh or not, so later pages
                    // skip the banner array.
                    isRefresh = false;
                    for (int i = 0; i < newslist.length(); i++) {
                        JSONObject newslistItem = newslist.getJSONObject(i);
                        Db_NewsList listItem = new Db_NewsList(newslistItem.getString("newsId"), newslistItem.getString("publishTime"),
                                newslistItem.getString("title"), newslistItem.getString("imageurl"));
                        list.add(listItem);

                    }
                    adapter.refresh(list, listTop);
                }
                // The empty text shows only when neither list holds anything, as on a first page
                // with no news and no banner items. An empty later page after earlier items leaves
                // it hidden.
                if (list.size() == 0 && listTop.size() == 0) {
                    nullTv.setVisibility(View.VISIBLE);
                }
                listView.hideFooterView();
                // With pageSize 10, a reply of 7 items turns load-more off and a reply of exactly
                // 10 leaves it on, so one more request may follow a last full page.
                if (newslist.length() < pageSize) {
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
            // A failed request changes neither the lists nor page, so the next pull asks for the
            // same page again.
            activity.hideLoadProgress();
        }
    };

}

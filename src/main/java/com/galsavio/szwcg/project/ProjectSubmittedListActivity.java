/*
 * Loads the list of special topics from the topic service and shows each topic's name in a
 * ListView. onCreateInit binds an empty list to the adapter and calls initData. responseHandler
 * then appends one BaseData per topic, holding "id" and "title", to that same list and refreshes
 * the adapter. Tapping a row opens ProjectSubmittedActivity with the topic's id and name. Both the
 * header back button and the hardware back key go to CenteractivityNew and close this screen.
 */
package com.galsavio.szwcg.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.BaseData;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 *  专题报送 项目列表页面
 *
 */
public class ProjectSubmittedListActivity extends SetLayoutSZCGCommonActivity {


    private TextView ztsbwsjts;// 专题上报无数据提示

    private ProjectSubmittedListAdapter adapter;// 专题上报列表页
    private List<BaseData> list;
    private ListView zhuantiListView;

    @Override
    public void onCreateInit ( Bundle savedInstanceState ) {
        zhuantiListView = (ListView) findViewById(R.id.zhuanti_list);
        // Shared with the adapter by reference; the handler adds to this very list before calling
        // refresh.
        list = new ArrayList<>();
        adapter = new ProjectSubmittedListAdapter(this,list);
        zhuantiListView.setOnItemClickListener(new listViewItemClickListener());
        zhuantiListView.setAdapter(adapter);
        ztsbwsjts = (TextView)findViewById(R.id.ztsbwsjts);
        initData();
        head_back.setOnClickListener(new MyHeadBackListener());
    }

    private void initData () {
        showProgress();
        RequestParams params = new RequestParams();
        UMOHttpService.stop(this, true);
        String client = UrlUnit.GetClient("");
        // The only request parameter is the client string from UrlUnit.GetClient.
        params.put("client", client);

        UMOHttpService.get("http://cityportal.example/szcgServices/service/eventZhuanti/zhuantiTypelist.do", params, responseHandler);
    }

    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess (int statusCode, Header[] headers, String content) {

            try {
                // This return, like the ones below, still runs the finally block, so the progress
                // is hidden on every path through onSuccess.
                if (Sys.isNull(content)){
                    ToastShow("未获取到数据");
                    return;
                }
                JSONObject resultObj = JSONObject.parseObject(content);
                int code = resultObj.getIntValue("code");
                // A non-zero code shows the server's "desc" text in place of the list, and no rows
                // are added.
                if (code != 0){
                    ztsbwsjts.setText(resultObj.getString("desc"));
                    ztsbwsjts.setVisibility(View.VISIBLE);
                    return;
                }
                JSONArray resultArray = resultObj.getJSONArray("obj");
                if (resultArray.size() <= 0){
                    ztsbwsjts.setText("暂无专项活动，敬请期待！");
                    ztsbwsjts.setVisibility(View.VISIBLE);
                    return;
                }
                for (int i = 0; i < resultArray.size(); i++) {
                    JSONObject jsonObject = resultArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");//专项活动内容
                    // Each row keeps the topic id under "id" and the name under "title", the keys
                    // the click listener and the adapter read back.
                    list.add(BaseData.newInstance("id",id).put("title",name));
                }
                adapter.refresh(list);
            } catch (Exception e){
                ToastShow("服务异常，请稍后重试");
            }finally {
                hideProgress();
            }
        }

        @Override
        public void onFailure (int statusCode, Throwable error, String content) {
            ToastShow("服务异常，请稍后重试");
            hideProgress();
        }
    };

    private class listViewItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick ( AdapterView<?> parent, View view, int position, long id ) {
            // The ListView has no header rows, so position indexes the list directly.
            BaseData baseData = list.get(position);
            String oId = (String) baseData.getKey("id");
            String oName = (String) baseData.getKey("title");
            Intent intent = new Intent(ProjectSubmittedListActivity.this, ProjectSubmittedActivity.class);
            intent.putExtra("oId", Sys.isCheckNull(oId));
            intent.putExtra("oName", Sys.isCheckNull(oName));

            startActivity(intent);
        }
    }


    @Override
    public int getLayoutResId () {
        return R.layout.activity_project_list;
    }

    @Override
    public String getHeadTitle () {
        return "专题报送列表";
    }


    @Override
    public boolean onKeyDown ( int keyCode, KeyEvent event ) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes the back key through head_back so both exits run MyHeadBackListener.
            // Returning true keeps the default back handling from also running.
            head_back.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyHeadBackListener implements View.OnClickListener {
        @Override
        public void onClick ( View v ) {
            // Starts CenteractivityNew before finishing, so leaving this screen always lands
            // there.
            Intent intent=new Intent(ProjectSubmittedListActivity.this,CenteractivityNew.class);
            startActivity(intent);
            finish();
        }

    }
}

/*
 * Shows a swipeable pager of highlighted work-order dossiers fetched once from a remote service.
 * onCreate builds the pager over an empty list and then sends the request. The response handler
 * refills that same list in place, asks the adapter to redraw, and binds the indicator again so
 * its dots match the new page count. A menu item opens a screen listing all such dossiers.
 */
package com.galsavio.szwcg.huanwei.FineWorkOrder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.domin.Db_dossier;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.goodevent.GoodEventActivity;
import com.galsavio.tool.Sys;
import com.galsavio.view.viewpager.CircleIndicator;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @描    述	: 优秀工单
 */

public class FineWorkOrderActivity extends SZWCGCommonActivity {

	private ViewPager viewpager;
	private ViewPagerAdapter adapter;
	private CircleIndicator indicator;
	/**
	 * Shared with the adapter by reference: it is created in initView, handed to the adapter, and
	 * later cleared and refilled in place by the response handler.
	 */
	List<Db_dossier> list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_fine_work_order);
		initView();
		initData();
	}

	private void initView() {
		headTitle.setText(getString(R.string.jinqiphb));
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		
		list = new ArrayList<Db_dossier>();
		adapter = new ViewPagerAdapter(this, list);
		viewpager.setAdapter(adapter);
		// Bound here while the list is still empty, so it is bound again after data arrives.
		indicator.setViewPager(viewpager);
		viewpager.setCurrentItem(2);
	}

	private void initData() {
		RequestParams getParams = new RequestParams();
		getParams.add("username", "");
		UMOHttpService.get("http://szwcg.suzhou.gov.cn/szcgServices/service/excellent/ExcellentNew.do", getParams, responseHandler);
	}
	
	
	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){
		@Override
		public void onSuccess(int statusCode, String responseBody) {
			JSONObject res = JSONObject.parseObject(responseBody);
			// Only a code of 200 inside the body counts as success; any other code leaves the
			// pages as they were and shows no message.
			if (res.getIntValue("code") ==200) {
				JSONArray dossierList = res.getJSONArray("obj");
				// An empty obj array keeps whatever was shown before rather than clearing the
				// pager.
				if (dossierList.size()>0) {
					list.clear();
					list.addAll(JSON.parseArray(dossierList.toString(), Db_dossier.class));
				}
				if (list.size()!=0) {
					adapter.refresh(list);
					// Binding again after refresh lets the indicator pick up the new page count.
					indicator.setViewPager(viewpager);
				}
			}
		}

		public void onFailure(int statusCode, Throwable error, String content) {
			// Network failures only show this toast; the pager keeps its current content.
			Sys.showToast("获取案卷信息失败，请检查网络后重试！");
		}
	};

	/** 菜单：全部优秀案卷 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fine_work_order, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu item with id action_settings opens the full list; other items go to the base
		// handling.
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, GoodEventActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

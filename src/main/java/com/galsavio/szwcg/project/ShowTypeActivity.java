/*
 * Shows a single-choice list built from the JSON in the "data_list" extra and returns the chosen
 * code to the caller. onCreateInit turns each element's "map" object into a BaseData entry in
 * bTypeList, which ShowTypeAdapter draws, marking entries whose "type" is "1". A row tap moves the
 * "1" mark to the tapped name. The header back button, or the hardware back key routed to it,
 * sends result code 200 with "typeName" and the selected code, then finishes.
 */
package com.galsavio.szwcg.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SetLayoutSZCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.tool.BaseData;

import java.util.ArrayList;
import java.util.List;

public class ShowTypeActivity extends SetLayoutSZCGCommonActivity  {
	private final List<BaseData> bTypeList = new ArrayList<BaseData>();
	private ShowTypeAdapter showTypeAdapter;
	private ListView listView;
	private String typeName;
	@Override
	public void onCreateInit(Bundle savedInstanceState) {
		typeName = this.getIntent().getStringExtra(("typeName"));
		head_back.setOnClickListener(new BackClickListener());
		listView = (ListView)findViewById(R.id.type_dialog_listview_id);
		showTypeAdapter = new ShowTypeAdapter(this, bTypeList);
		listView.setAdapter(showTypeAdapter);
		listView.setOnItemClickListener(new MyOnItemClickListener());
		String data_list = this.getIntent().getStringExtra("data_list");
		JSONArray jsonArray = JSON.parseArray(data_list);
		JSONObject jsonMap;
		for (int i = 0; i < jsonArray.size(); i++) {
			jsonMap = jsonArray.getJSONObject(i).getJSONObject("map");
			// Entries start unselected ("2") unless the JSON gives a type; only "1" counts as
			// selected.
			String type = "2";
			try {
				type = jsonMap.getString("type");
			} catch (Exception e) {
			}
			String code = jsonMap.getString("code");
			String name = jsonMap.getString("name");
			bTypeList.add(BaseData.newInstance("code", code).put("name", name).put("type", type));
		}
		showTypeAdapter.refresh(bTypeList);
	}
	@Override
	public int getLayoutResId() {
		return R.layout.show_type_basic_dialog;
	}
	@Override
	public String getHeadTitle() {
		return this.getIntent().getStringExtra("title");
	}
	/** 按键监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clicking the header back button puts the chosen code into the result before the default
		// back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			head_back.performClick();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * BACK监听接口
	 */
	private class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String code="";
			for (BaseData bType : bTypeList) {
				String type = "";
				try {
					type = bType.getKey("type").toString();
				} catch (Exception e) {
				}
				if("1".equals(type)){
					try {
						code = bType.getKey("code").toString();
					} catch (Exception e) {
					}
					// Stops at the first selected entry, so only one code is returned even if
					// several rows carry the mark.
					break;
				}
			}
			Intent data = new Intent();
			data.putExtra("typeName", typeName);
			data.putExtra("code", code);
			setResult(200, data);
			finish();
		}
	}
	
	/**
	 * ListView点击事件
	 */
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BaseData type = bTypeList.get(position);
			String name = (String) type.getKey("name");
			for (BaseData bType : bTypeList) {
				// Matching is by name, not position: with names A, B, A, tapping either A marks
				// both A rows "1" and B "2".
				if (name.equals(bType.getKey("name").toString())) {
					bType.put("type", "1");
				} else
					bType.put("type", "2");
			}
			bTypeList.set(position, type);
			showTypeAdapter.refresh(bTypeList);
		}
	}
}

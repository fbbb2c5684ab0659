/*
 * Shows a multi-choice list built from the JSON in the "data_list" extra and returns every chosen
 * code to the caller. onCreateInit turns each element's "map" object into a BaseData entry in
 * bTypeList, which is shared with ShowTypeAdapter, and the adapter marks entries whose "type" is
 * "1". Each row tap toggles that mark. The header back button, or the hardware back key routed to
 * it, sends result code 200 with "typeName" and the selected codes joined by ";", then finishes.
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

public class ShowmultipleTypeActivity extends SetLayoutSZCGCommonActivity  {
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
			String type = "2";
			try {
				// The null check keeps the "2" (unselected) default when getString yields null for
				// "type".
				if (jsonMap.getString("type") != null) {
					type = jsonMap.getString("type");
				}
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
		// Routing back through the header button makes the hardware key return the same result.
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
						// The first selected code is taken as is and later ones are prefixed with
						// ";": with codes c1, c2, c3 marked 1, 2, 1 the result is "c1;c3", and
						// with none marked it stays "".
						if(code==""){
							code = bType.getKey("code").toString();
						}else{
							code = code + ";" + bType.getKey("code").toString();
						}
					} catch (Exception e) {
					}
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
				// Every row with the tapped name flips together, so duplicate names share one
				// selection state; other rows keep theirs.
				if (name.equals(bType.getKey("name").toString())) {
					if("1".equals(bType.getKey("type").toString())){
						bType.put("type", "2");
					}else{
						bType.put("type", "1");
					}
				} 
			}
			bTypeList.set(position, type);
			showTypeAdapter.refresh(bTypeList);
		}
	}
}

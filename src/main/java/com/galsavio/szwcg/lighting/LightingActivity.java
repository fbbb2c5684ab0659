package com.galsavio.szwcg.lighting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;

/**
 * 城市照明：扫路灯杆上的码报修，我的上报，照明单位简介
 */
public class LightingActivity extends SZWCGCommonActivity implements View.OnClickListener {
	/** 扫码报修 **/
	private TextView saomaIcon;
	/** 我的上报（标题栏右侧） **/
	private TextView lightingList;
	/** 单位简介 **/
	private LinearLayout lightMore;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		baseSetContentView(R.layout.lighting_activity);
		String title = getIntent().getStringExtra("title");
		headTitle.setText(Sys.isNotNull(title) ? title : "城市照明");
		saomaIcon = (TextView) findViewById(R.id.saomaIcon);
		saomaIcon.setTypeface(iconfont);
		saomaIcon.setOnClickListener(this);
		lightingList = (TextView) findViewById(R.id.head_rightTv);
		lightingList.setText(R.string.lightingList);
		lightingList.setVisibility(View.VISIBLE);
		lightingList.setOnClickListener(this);
		lightMore = (LinearLayout) findViewById(R.id.lightMore);
		lightMore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.saomaIcon:// 扫描路灯杆上的二维码报修
			intent.setClass(this, LightingSaoMaActivity.class);
			break;
		case R.id.head_rightTv:// 我的上报
			intent.setClass(this, LightingListActivity.class);
			break;
		case R.id.lightMore:// 单位简介
			intent.setClass(this, LightingUnitIntroduction.class);
			break;
		default:
			return;
		}
		startActivity(intent);
	}
}

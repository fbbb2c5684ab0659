/*
 * Hosts the city-lighting event list as four tabs above one fragment container. Each tab click
 * recolours the headers and swaps in a new LightingListFragment built with that tab's newstypeid.
 * The first, second, third and fourth tabs map to "1", "3", "2" and "4". The starting tab is the
 * second ("3") when the Intent's type extra is "PingJiaBack", otherwise the first. Both the header
 * back arrow and the hardware back key open LightingActivity with type "main".
 */
package com.galsavio.szwcg.lighting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;

/**
 * 路灯事件列表
 * 
 */
public class LightingListActivity extends SZWCGCommonActivity implements
		View.OnClickListener {
	/** 事件列表左右选择的菜单顶部标题**/
	private TextView everydayNews, zhengcefagui, xiaoxigonggao, chengguangdongtai;
	private TextView red_tv;
	private ImageView red_icon;
	/** 事件列表左右选择的菜单顶部标题对应的每个标题下面的标识**/
	private View everydayNewsLine, zhengcefaguiLine, xiaoxigonggaoLine,
			chengguangdongtaiLine;
	/** 事件列表左右选择的菜单顶部标题对应的每个布局**/
	private RelativeLayout everydayNews_rel, zhengcefagui_rel,
			xiaoxigonggao_rel, chengguangdongtai_rel;
	private String type = null;
	/**
	 * Holds the type of the tab currently shown; every new fragment is constructed with it.
	 */
	String newstypeid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.news_activity);
		type = getIntent().getStringExtra("type");
		// The default is the first tab's type; only the "PingJiaBack" type extra switches the
		// start to "3".
		newstypeid = "1";
		if (Sys.isNotNull(type) && type.equals("PingJiaBack")) {
			newstypeid = "3";
		}
		initViews();
	}
	
	private void initViews() {
		headTitle.setText("城市照明");
		head_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back starts LightingActivity with type "main" instead of finishing this
				// activity.
				Intent intent = new Intent(LightingListActivity.this,LightingActivity.class);
				intent.putExtra("type","main");
				startActivity(intent);
			}
		});
		// The red count badge and its icon are made visible up front; setNum supplies the number.
		red_tv = (TextView) findViewById(R.id.red_tv);
		red_icon = (ImageView) findViewById(R.id.red_image);
		red_icon.setVisibility(View.VISIBLE);
		red_tv.setVisibility(View.VISIBLE);
		everydayNews_rel = (RelativeLayout) findViewById(R.id.everydayNews_rel);
		everydayNews_rel.setOnClickListener(this);
		zhengcefagui_rel = (RelativeLayout) findViewById(R.id.zhengcefagui_rel);
		zhengcefagui_rel.setOnClickListener(this);
		xiaoxigonggao_rel = (RelativeLayout) findViewById(R.id.xiaoxigonggao_rel);
		xiaoxigonggao_rel.setOnClickListener(this);
		chengguangdongtai_rel = (RelativeLayout) findViewById(R.id.chengguangdongtai_rel);
		chengguangdongtai_rel.setOnClickListener(this);
		everydayNews = (TextView) findViewById(R.id.everydayNews);
		everydayNews.setText("未办结");
		zhengcefagui = (TextView) findViewById(R.id.zhengcefagui);
		zhengcefagui.setText("已办结");
		xiaoxigonggao = (TextView) findViewById(R.id.xiaoxigonggao);
		xiaoxigonggao.setText("不立案");
		chengguangdongtai = (TextView) findViewById(R.id.chengguangdongtai);
		chengguangdongtai.setText("待评价");
		everydayNewsLine = findViewById(R.id.everydayNewsLine);
		zhengcefaguiLine = findViewById(R.id.zhengcefaguiLine);
		xiaoxigonggaoLine = findViewById(R.id.xiaoxigonggaoLine);
		chengguangdongtaiLine = findViewById(R.id.chengguangdongtaiLine);
		// All four highlights are cleared before the starting tab is marked, so exactly one tab is
		// highlighted; resetLab must run only after the header views and lines are found.
		resetLab();
		if(newstypeid.equals("3")){
			zhengcefagui.setTextColor(getResources().getColor(R.color.labBlue));
			zhengcefaguiLine.setVisibility(View.VISIBLE);
		}else{
			everydayNews.setTextColor(getResources().getColor(R.color.labBlue));
			everydayNewsLine.setVisibility(View.VISIBLE);
		}
		FragmentManager faManager = getSupportFragmentManager();
		FragmentTransaction faTransaction = faManager.beginTransaction();
		// The first fragment is added here; later tab clicks replace it in the same container.
		LightingListFragment newlistFragment = new LightingListFragment(newstypeid);
		faTransaction.add(R.id.newListFragment, newlistFragment);
		faTransaction.commit();
	}

	/**
	 * Shows num as text in the red badge; for example, 7 becomes "7".
	 */
	public void setNum(int num) {
		red_tv.setText(num + "");

	}

	/**
	 * 显示加载动画
	 */
	public void showLoadProgress() {
		showProgress();
	}

	/**
	 * 隐藏加载动画
	 */
	public void hideLoadProgress() {
		hideProgress();
	}

	// 切换四个模块
	@Override
	public void onClick(View v) {
		// All highlights are cleared first and then only the clicked tab is coloured. A view id
		// not in the switch leaves newstypeid unchanged and reloads that type with no tab
		// highlighted.
		resetLab();
		switch (v.getId()) {
		case R.id.everydayNews_rel:// 显示点击出对应的新闻数据
			everydayNews.setTextColor(getResources().getColor(R.color.labBlue));
			everydayNewsLine.setVisibility(View.VISIBLE);
			newstypeid = "1";
			break;
		case R.id.zhengcefagui_rel:
			zhengcefagui.setTextColor(getResources().getColor(R.color.labBlue));
			zhengcefaguiLine.setVisibility(View.VISIBLE);
			newstypeid = "3";
			break;
		case R.id.xiaoxigonggao_rel:
			xiaoxigonggao.setTextColor(getResources().getColor(R.color.labBlue));
			xiaoxigonggaoLine.setVisibility(View.VISIBLE);
			newstypeid = "2";
			break;
		case R.id.chengguangdongtai_rel:
			chengguangdongtai.setTextColor(getResources().getColor(R.color.labBlue));
			chengguangdongtaiLine.setVisibility(View.VISIBLE);
			newstypeid = "4";
			break;
		}
		// A fresh fragment replaces the old one even when the same tab is tapped again, so the
		// list is rebuilt each time.
		FragmentManager faManager = getSupportFragmentManager();
		FragmentTransaction faTransaction = faManager.beginTransaction();
		LightingListFragment newlistFragment = new LightingListFragment(newstypeid);
		faTransaction.replace(R.id.newListFragment, newlistFragment);
		faTransaction.commit();

	}

	/**
	 * 重置按钮颜色
	 */
	private void resetLab() {
		everydayNews
				.setTextColor(getResources().getColor(R.color.labTextColor));
		zhengcefagui
				.setTextColor(getResources().getColor(R.color.labTextColor));
		xiaoxigonggao
				.setTextColor(getResources().getColor(R.color.labTextColor));
		chengguangdongtai
				.setTextColor(getResources().getColor(R.color.labTextColor));
		everydayNewsLine.setVisibility(View.GONE);
		zhengcefaguiLine.setVisibility(View.GONE);
		xiaoxigonggaoLine.setVisibility(View.GONE);
		chengguangdongtaiLine.setVisibility(View.GONE);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the header arrow's listener, and super.onKeyDown is skipped for this
		// key, so the activity's default back handling does not run here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			head_back.performClick();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

/*
 * Menu screen for the sanitation section. Six tappable tiles each lead to another screen, either a
 * native activity or a web view that is given a url and a title. All tiles share one click handler
 * that switches on the view id. The survey tile needs a stored user name and opens the login
 * screen when none passes the check. The options menu opens the highlighted work-order pager.
 */
package com.galsavio.szwcg.huanwei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.WebView.CommonWebViewNoJSBack;
import com.galsavio.szwcg.huanwei.FineWorkOrder.FineWorkOrderActivity;
import com.galsavio.szwcg.huanwei.greenhome.GreenHomeActivity;
import com.galsavio.szwcg.huanwei.newsinfo.EverydayDynamicActivity;
import com.galsavio.szwcg.huanwei.newsinfo.NewInfoActivity;
import com.galsavio.szwcg.login.LoginActivity;
import com.galsavio.tool.Sys;

/**
 * @描 述	: 环卫功能分类界面
 */

public class HuanWeiMainActivity extends SZWCGCommonActivity implements OnClickListener {

	private LinearLayout newsInfo_lin; //最新动态
	private LinearLayout workDynamic_lin; //每日动态
	private LinearLayout greenHome_lin; //绿色家园
	private LinearLayout huanweiData_lin; //环卫大数据
	private LinearLayout wenjuanDiaocha_lin; //问卷调查
	private LinearLayout lajiqunaer_lin; //垃圾去哪儿
	private TextView newsinfoIcon;
	private TextView workDynamicIcon;
	private TextView greenHomeIcon;
	private TextView huanweiDataIcon;
	private TextView wenjuanDiaochaIcon;
	private TextView lajiqunaerIcon;
	/**
	 * Cached from the userInfo preferences in onCreate; the survey branch reads it again before
	 * using it.
	 */
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_huan_wei_main);
		initView();
		// A missing userName key falls back to the default given here.
		username = getSharedPreferences("userInfo",
							Context.MODE_PRIVATE).getString("userName", "");
	}

	private void initView() {
		headTitle.setText("智慧环卫");
		newsinfoIcon = (TextView) findViewById(R.id.newsinfoIcon);
		workDynamicIcon = (TextView) findViewById(R.id.workDynamicIcon);
		greenHomeIcon = (TextView) findViewById(R.id.greenHomeIcon);
		huanweiDataIcon = (TextView) findViewById(R.id.huanweiDataIcon);
		wenjuanDiaochaIcon = (TextView) findViewById(R.id.wenjuanDiaochaIcon);
		lajiqunaerIcon = (TextView) findViewById(R.id.lajiqunaerIcon);

		// Each icon TextView is drawn with the iconfont typeface inherited from the base activity,
		// so its text is shown as font glyphs.
		newsinfoIcon.setTypeface(iconfont);
		workDynamicIcon.setTypeface(iconfont);
		greenHomeIcon.setTypeface(iconfont);
		huanweiDataIcon.setTypeface(iconfont);
		wenjuanDiaochaIcon.setTypeface(iconfont);
		lajiqunaerIcon.setTypeface(iconfont);
		newsInfo_lin = (LinearLayout)findViewById(R.id.newsInfo_lin);
		workDynamic_lin = (LinearLayout)findViewById(R.id.workDynamic_lin);
		greenHome_lin = (LinearLayout)findViewById(R.id.greenHome_lin);
		huanweiData_lin = (LinearLayout)findViewById(R.id.huanweiData_lin);
		wenjuanDiaocha_lin = (LinearLayout)findViewById(R.id.wenjuanDiaocha_lin);
		lajiqunaer_lin = (LinearLayout)findViewById(R.id.lajiqunaer_lin);
		newsInfo_lin.setOnClickListener(this);
		workDynamic_lin.setOnClickListener(this);
		greenHome_lin.setOnClickListener(this);
		huanweiData_lin.setOnClickListener(this);
		wenjuanDiaocha_lin.setOnClickListener(this);
		lajiqunaer_lin.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// One intent is shared by every branch; each case sets its target class and extras before
		// starting it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.newsInfo_lin:
			intent.setClass(this, NewInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.workDynamic_lin:
			intent.setClass(this, EverydayDynamicActivity.class);
			startActivity(intent);
			break;
		case R.id.greenHome_lin:
			intent.setClass(this, GreenHomeActivity.class);
			startActivity(intent);
			break;
		case R.id.huanweiData_lin:
			intent.setClass(this, CommonWebViewNoJSBack.class);
			// The url and title extras are read by the web view screen that this intent targets.
			intent.putExtra("url", "http://szwcg.suzhou.gov.cn/szhuaweiapp/huanweidashuju.html");
			intent.putExtra("title", getString(R.string.huanweiData));
			startActivity(intent);
			break;
		case R.id.wenjuanDiaocha_lin:
			// Read again at the tap, as the user may have logged in since this screen was made
			username = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userName", "");
			// When the stored name passes Sys.isNotNull, the survey opens in a web view. Otherwise
			// the login screen opens and no url extra is set.
			if (Sys.isNotNull(username)) {
				intent.putExtra("url", "http://szwcg.suzhou.gov.cn/SzHuanWeiService/question/findAllquestion.action");
				intent.putExtra("title", "问卷调查");
				intent.setClass(this, CommonWebView.class);
			}else{
				intent.setClass(this, LoginActivity.class);
			}
			// Both outcomes start whichever target the branch above chose.
			startActivity(intent);
			break;
		case R.id.lajiqunaer_lin:
			intent.putExtra("url", "http://szwcg.suzhou.gov.cn/SzHuanWeiService/huanweiStretch/findByStretchId.action");
			intent.putExtra("title", "垃圾去哪儿");
			intent.setClass(this, CommonWebViewNoJSBack.class);
			startActivity(intent);
			break;
		// Clicks from any view id not listed above are ignored.
		default:
			break;
		}
	}
	
	/** 菜单：优秀工单 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.huan_wei_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action_settings item is handled here; it opens the work-order pager.
		if (item.getItemId() == R.id.action_settings) {
			startActivity(new Intent(this, FineWorkOrderActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}

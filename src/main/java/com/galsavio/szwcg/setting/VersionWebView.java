/*
 * On close, opens the screen chosen by the backType extra and then finishes; any other or missing
 * value only finishes.
 */
package com.galsavio.szwcg.setting;

import android.content.Intent;

import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.mian.CenterMyInfoActivity;

/**
 * 版本详情，backType：1返回MyInfoActivity，2返回CenterMyInfoActivity
 */
public class VersionWebView extends CommonWebView {

	@Override
	protected void closeWeb() {
		String backType = getIntent().getStringExtra("backType");
		Intent intent = new Intent();
		if ("1".equals(backType)) {
			intent.setClass(this, MyInfoActivity.class);
			startActivity(intent);
		} else if ("2".equals(backType)) {
			intent.setClass(this, CenterMyInfoActivity.class);
			startActivity(intent);
		}
		finish();
	}
}

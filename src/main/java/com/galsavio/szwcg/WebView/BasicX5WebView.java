/*
 * Base activity for X5WebView pages. onCreate inflates the layout, sets the header title from the
 * "title" extra, then calls addJavaScriptListener before create, so a subclass registers its JS
 * interfaces before it loads any page. The hardware back key is routed to the header back button.
 */
package com.galsavio.szwcg.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;

/**
 * X5WebView页面的基类：标题取自title，子类在create中加载页面，在addJavaScriptListener中注册JS接口
 */
public abstract class BasicX5WebView extends SZWCGCommonActivity {

	protected X5WebView x5WebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.x5_webview);
		x5WebView = (X5WebView) findViewById(R.id.x5webview);
		Intent intent = getIntent();
		headTitle.setText(intent.getStringExtra("title"));
		addJavaScriptListener(x5WebView);
		create(savedInstanceState, intent);
	}

	/*
	 * 点击返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs whatever click listener the header back button has, so both paths
			// behave the same; returning true consumes the event.
			head_back.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected abstract void create(Bundle bundle, Intent intent);

	protected abstract void addJavaScriptListener(X5WebView x5WebView);
}

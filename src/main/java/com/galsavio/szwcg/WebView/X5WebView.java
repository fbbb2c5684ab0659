/*
 * WebView subclass that applies one set of settings in both constructors. It turns on JavaScript
 * and DOM storage, uses a wide viewport with overview mode, disables zoom and caching, and sets a
 * client that loads every link in this same view. The client is set in the constructor, so a
 * caller that later calls setWebViewClient replaces this link handling.
 */
package com.galsavio.szwcg.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面用的WebView，创建时设置好常用属性，链接在当前WebView里打开
 */
public class X5WebView extends WebView {

	public X5WebView(Context context) {
		super(context);
		initWebViewSettings();
	}

	public X5WebView(Context context, AttributeSet attrs) {
		// This constructor is the one used when the view is inflated from layout XML, as with
		// R.layout.x5_webview.
		super(context, attrs);
		initWebViewSettings();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings() {
		WebSettings webSetting = this.getSettings();
		webSetting.setJavaScriptEnabled(true);// 启用JS脚本
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setAllowFileAccess(true);
		webSetting.setDomStorageEnabled(true);// 启用DOM存储
		webSetting.setUseWideViewPort(true);
		webSetting.setLoadWithOverviewMode(true);
		webSetting.setSupportZoom(false);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 链接不跳到浏览器
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}
}

/*
 * Shows a web page in a fragment, with a title bar above a WebView whose back button is hidden.
 * The two-argument constructor stores url and title both in fields and in the arguments Bundle.
 * onCreateView reads them back from that Bundle, so a fragment recreated through the empty
 * constructor loads the same page. The page is requested by POST with the stored user name, and
 * links clicked inside it load in the same WebView.
 */
package com.galsavio.szwcg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 新闻动态页（CenterActivity_viewpager的第二页）：标题栏加WebView，打开传入的新闻页面
 */
public class NewsFragment extends Fragment {

	private String url;
	private String title;
	private WebView webView;

	public NewsFragment() {
	}

	public NewsFragment(String url, String title) {
		this.url = url;
		this.title = title;
		// 页面重建时由参数取回
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("title", title);
		setArguments(args);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The values are read from the arguments, not the fields, because only the Bundle survives
		// recreation. getArguments() returns null for a fragment built with the empty constructor
		// that was never given arguments.
		url = getArguments().getString("url");
		title = getArguments().getString("title");
		View view = inflater.inflate(R.layout.center_news_viewpager, container, false);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center_title_text);
		headTitle.setText(title);
		// 底部导航页，没有上一页
		view.findViewById(R.id.head_back).setVisibility(View.GONE);
		webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);// 开启DOM存储
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 点击网页里面的链接还是在当前的webview里跳转
				view.loadUrl(url);
				// Returning true after loadUrl marks the navigation as handled here, so the link
				// stays in this WebView.
				return true;
			}
		});
		// The user name comes from the "userInfo" preferences and is empty when none is saved, so
		// the posted body is then "userName=&type=2&".
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userName = sp.getString("userName", "");
		// 服务请求
		webView.postUrl(url, ("userName=" + userName + "&type=2&").getBytes());
		return view;
	}
}

/*
 * Shows the citizen interaction page inside a WebView. onCreateView sets the title, hides the back
 * button, enables JavaScript and DOM storage, and POSTs the stored user name to the portal. Links
 * to the portal's own host stay in the WebView, and any other link opens in an outside app. The
 * page can call BackToLoginActivity through the goBack JavaScript object, which blanks the stored
 * login fields and opens LoginActivity.
 */
package com.galsavio.szwcg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsavio.szwcg.login.LoginActivity;

/**
 * 市民互动页（CenterActivity_viewpager的第三页）：活动页面放在WebView里，页面可通过goBack让用户去登录
 */
public class ActivityFragment extends Fragment {

	private WebView webView;

	public ActivityFragment() {
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment, container, false);
		TextView headTitle = (TextView) view.findViewById(R.id.head_center_title_text);
		headTitle.setText("市民互动");
		// 底部导航页，没有上一页
		view.findViewById(R.id.head_back).setVisibility(View.GONE);
		webView = (WebView) view.findViewById(R.id.common_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);// 开启DOM存储
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站的链接还是在当前的webview里跳转，其他网站的链接交给浏览器打开
				if ("portal.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true tells the WebView that this method has handled the url itself, in
				// both the loadUrl branch and the outside-app branch.
				return true;
			}
		});
		webView.addJavascriptInterface(new BackJavaScriptImpl(), "goBack");
		SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// With no saved login the empty default is used, so the body carries userName= with
		// nothing after it.
		String userName = sp.getString("userName", "");
		// 市民互动
		webView.postUrl("http://portal.example/szcgServices/service/activityEntered/shiminActivity.do",
				("&userName=" + userName + "&type=2&").getBytes());
		return view;
	}

	// 供js调用的类
	class BackJavaScriptImpl {

		@JavascriptInterface
		public void BackToLoginActivity() {
			// 删除本地存储的用户名和密码
			SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			// The four keys are set to empty strings rather than removed. A later read then
			// returns the same empty value as the "" default used in onCreateView.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("userName", "");
			editor.putString("password", "");
			editor.putString("biketoken", "");
			editor.putString("phone", "");
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
		}
	}
}

/*
 * Bike page on CommonWebView with its own layout. The page calls BikeEntry(token) to store a token
 * and move on to BikeModelActivity. Closing returns to the main screen when the "type" extra is
 * "main".
 */
package com.galsavio.szwcg.bike;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galsavio.szwcg.R;
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.mian.CenteractivityNew;
import com.galsavio.tool.Sys;

/**
 * 公共自行车，type为main时返回主页
 */
public class BikeWebView extends CommonWebView {

	@Override
	protected void initContentView() {
		baseSetContentView(R.layout.ccweb);
		webView = (WebView) findViewById(R.id.ccwebview);
	}

	@Override
	protected void closeWeb() {
		// Only the exact value "main" opens the main screen; any other value just finishes.
		if ("main".equals(getIntent().getStringExtra("type"))) {
			Intent intent = new Intent();
			intent.setClass(this, CenteractivityNew.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected Object getJavaScriptImpl() {
		return new BikeJavaScript();
	}

	// 供js调用的类
	public class BikeJavaScript extends BackJavaScriptImpl {

		/*
		 * 保存自行车token，进入租车方式
		 */
		@JavascriptInterface
		public void BikeEntry(String token) {
			SharedPreferences sp = getSharedPreferences("userInfo",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// commit() writes the token synchronously before the next activity starts, so the
			// scanner screen can read it later.
			editor.putString("biketoken", Sys.isCheckNull(token));
			editor.commit();
			Intent intent = new Intent();
			intent.setClass(BikeWebView.this, BikeModelActivity.class);
			startActivity(intent);
			finish();
		}
	}
}

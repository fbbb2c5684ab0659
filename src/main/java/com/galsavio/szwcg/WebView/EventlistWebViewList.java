/*
 * Case-list page built on CommonWebView. It adds the goBackType and status extras to the request
 * parameters and exposes startSendPennantActivity to the page. When it closes, it first opens the
 * activity named by the redirectActivity extra.
 */
package com.galsavio.szwcg.WebView;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.galsavio.szwcg.manageOurCity.SendPennantActivity;
import com.galsavio.tool.Sys;

import java.nio.charset.Charset;

/**
 * 我的案卷：goBackType、status随请求参数交给页面，返回时回到redirectActivity（提交后进入时）
 */
public class EventlistWebViewList extends CommonWebView {

	@Override
	protected void getUserData(StringBuffer stringBuffer) {
		// The parent's data_user pairs come first, then goBackType and status, each only when
		// present, for example "goBackType=1&status=2&".
		super.getUserData(stringBuffer);
		String goBackType = getIntent().getStringExtra("goBackType");
		if (Sys.isNotNull(goBackType)) {
			stringBuffer.append("goBackType=" + goBackType + "&");
		}
		String status = getIntent().getStringExtra("status");
		if (Sys.isNotNull(status)) {
			stringBuffer.append("status=" + status + "&");
		}
	}

	@Override
	protected void closeWeb() {
		String redirectActivity = getIntent().getStringExtra("redirectActivity");
		if (Sys.isNotNull(redirectActivity)) {
			try {
				Intent intent = new Intent();
				// redirectActivity must be a fully qualified class name. If the class is not
				// found, the stack trace is printed and the page still finishes.
				intent.setClass(this, Class.forName(redirectActivity));
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	@Override
	protected Object getJavaScriptImpl() {
		return new EventlistJavaScriptImpl();
	}

	public class EventlistJavaScriptImpl extends BackJavaScriptImpl {

		/*
		 * 送锦旗或挑刺，info为{"isbanner":..,"eventId":..}
		 */
		@JavascriptInterface
		public void startSendPennantActivity(String info) {
			Intent intent = new Intent(EventlistWebViewList.this,
					SendPennantActivity.class);
			// The info string travels as UTF-8 bytes under "info", so the receiving activity must
			// read a byte array, not a String extra.
			intent.putExtra("info", info.getBytes(Charset.forName("UTF-8")));
			startActivity(intent);
		}
	}
}

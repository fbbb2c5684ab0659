/*
 * Adds the non-empty "isok" extra as an "isok=value&" pair after the user data the base web view
 * writes.
 */
package com.galsavio.szwcg.toilet;

import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.tool.Sys;

/**
 * 找公厕、帮停车、办事大厅
 */
public class TolietWebview extends CommonWebView {

	@Override
	protected void getUserData(StringBuffer stringBuffer) {
		super.getUserData(stringBuffer);
		String isok = getIntent().getStringExtra("isok");
		if (Sys.isNotNull(isok)) {
			stringBuffer.append("isok=" + isok + "&");
		}
	}
}

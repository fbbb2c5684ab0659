/*
 * Scanner screen for renting a bike. On a successful decode it beeps and opens
 * BikeSaoMaWebViewActivity with the scanned code and the bike token saved in "userInfo" under
 * "biketoken". It then finishes, so back does not return to the camera.
 */
package com.galsavio.szwcg.bike;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galsavio.tool.Sys;
import com.obsessive.zbar.CaptureActivity;

/**
 * 扫码租车：租车失败后重新扫车上的码
 */
public class BikeSaoMaActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headTitle.setText(Sys.isCheckNull(getIntent().getStringExtra("title")));
	}

	/**
	 * 识别成功：把车的码交给扫码租车页面
	 */
	@Override
	public void handleDecode(String result) {
		beep();
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Intent intent = new Intent();
		intent.putExtra("code", result);
		// The token is an empty string when none has been saved; BikeWebView.BikeEntry is what
		// stores it.
		intent.putExtra("strtoken", sp.getString("biketoken", ""));
		intent.setClass(this, BikeSaoMaWebViewActivity.class);
		startActivity(intent);
		finish();
	}
}

/*
 * Opens the scanner in threeBags mode by writing the type extra before CaptureActivity.onCreate
 * reads it.
 */
package com.zbar.lib;

import android.os.Bundle;

import com.obsessive.zbar.CaptureActivity;

/**
 * 门前三包：旧首页的扫码入口，同 CaptureActivity 的 threeBags 类型
 */
public class ThreeBags extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("type", "threeBags");
		super.onCreate(savedInstanceState);
	}
}

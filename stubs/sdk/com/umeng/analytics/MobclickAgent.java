/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (no registry serves the Umeng
 * SDKs): the calls are accepted and nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

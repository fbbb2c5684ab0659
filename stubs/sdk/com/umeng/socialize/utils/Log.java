/*
 * Stand-in for Umeng share's com.umeng.socialize.utils.Log (no registry serves the Umeng SDKs):
 * writes to Android's log.
 */
package com.umeng.socialize.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}

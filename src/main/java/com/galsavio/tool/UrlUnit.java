/*
 * Builds the client-description string sent with requests: fixed area, access, device-type,
 * system-type and service-type codes, plus the app version name, device model, stored user id and
 * telephony device id, all read through the application singleton. Keys are unquoted, so the
 * result is JSON-like rather than strict JSON.
 */
package com.galsavio.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galsavio.application.SZWCG_Application;

/**
 * Url连接公用类
 * 
 */
public class UrlUnit {

	public static String GetClient(String urlPath) {

		TelephonyManager tm = (TelephonyManager) SZWCG_Application.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
		// 取得本地设备号
		String deviceid = IsCheckNull(tm.getDeviceId());
		// 获取手机型号
		String models = IsCheckNull(Build.MODEL);
		// 获取当前用户
		SharedPreferences sp = SZWCG_Application.getInstance()
				.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String version = "";
		try {
			PackageInfo packageInfo = SZWCG_Application.getInstance()
					.getPackageManager()
					.getPackageInfo(SZWCG_Application.getInstance().getPackageName(), 0);
			version = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the package info is missing, version becomes "0", the same placeholder
			// IsCheckNull uses.
			version = "0";
		}
		// The id comes from the "userInfo" preferences; when it is absent the default "" becomes
		// "0".
		String userid = IsCheckNull(sp.getString("userid", ""));
		String sercetypeid = "0";
		String client = "{area:\"3\",version:\""
				+ version + "\",access:\"1\",devicetype:\"2\",models:\""
				+ models + "\",userid:\"" + userid + "\",devicetoken:\""
				+ deviceid + "\",systype:\"4\",sercetypeid:\"" + sercetypeid
				+ "\"}";

		return client;
	}

	/**
	 * Maps any value that Sys.isNull flags to "0", so every field in the client string is filled.
	 */
	public static String IsCheckNull(String str) {
		if (Sys.isNull(str)) {
			return "0";
		}
		return str;
	}
}

/*
 * Keeps a static list of opened activities, which SZWCGCommonActivity.onCreate adds to. exitClient
 * finishes each activity that is not already finishing, empties the list and then kills the app's
 * process.
 */
package com.galsavio.szwcg;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出程序时关闭所有页面
 */
public class CloseActivityClass {

	/** 已打开的Activity，各页面在onCreate中压入 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 关闭所有已压入的Activity并结束进程
	 */
	public static void exitClient(Context context) {
		for (int i = 0; i < activityList.size(); i++) {
			Activity activity = activityList.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		// 结束进程
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

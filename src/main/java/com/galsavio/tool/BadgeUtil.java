/*
 * Broadcasts the launcher badge count, naming the app's launch activity class. Nothing is sent
 * when the package has no launch intent or that intent has no component.
 */
package com.galsavio.tool;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标。Sends the badge broadcast that launchers listen for.
 */
public class BadgeUtil {

	public static void sendBadgeNumber(Context context, int number) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch == null || launch.getComponent() == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", number);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		context.sendBroadcast(intent);
	}
}

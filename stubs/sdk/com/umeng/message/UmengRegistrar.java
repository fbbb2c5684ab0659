/*
 * Stand-in for the old Umeng push SDK's com.umeng.message.UmengRegistrar (no registry serves the
 * Umeng SDKs). No push service registers the device, so there is no registration id: "".
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}

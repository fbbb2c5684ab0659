/*
 * Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (no registry serves that SDK).
 * The stand-in map draws no tiles and needs no key, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}

package com.galsavio.tool;

import android.widget.Toast;

import com.galsavio.application.SZWCG_Application;

/*
 * TEMPORARY stand-in committed on branch `app` only so that this branch compiles on its own
 * (SZWCG_Application -> UMOHttpService -> UMOHttpTask/UrlUnit need it). Another helper writes the
 * real com.galsavio.tool.Sys; drop this file in favour of that one when merging.
 */
public class Sys {

	public static void showToast(String message) {
		Toast.makeText(SZWCG_Application.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(SZWCG_Application.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}
}

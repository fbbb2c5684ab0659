package com.galsavio.application;

import android.app.Application;

/**
 * Placeholder holding only getInstance, so that the tool classes compile; the full application
 * class replaces it.
 */
public class SZWCG_Application extends Application {

	private static SZWCG_Application instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static SZWCG_Application getInstance() {
		return instance;
	}
}

package com.galsavio.tool;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanManager {

	// 内部缓存 /data/data/<包名>/cache
	public static void cleanInternalCache(Context context) {
		deleteFilesIn(context.getCacheDir());
	}

	// 内部缓存及外部缓存 <外部存储>/Android/data/<包名>/cache
	public static void cleanData(Context context) {
		cleanInternalCache(context);
		deleteFilesIn(context.getExternalCacheDir());
	}

	// Deletes what dir holds, sub-folders included; dir itself stays.
	private static void deleteFilesIn(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteFilesIn(file);
			}
			file.delete();
		}
	}
}

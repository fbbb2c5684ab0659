package com.galsavio.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.GeolocationPermissions;
import android.widget.Toast;

import com.galsavio.application.SZWCG_Application;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用静态方法。Toasts use the application as their context.
 */
public class Sys {

	public static void showToast(String msg) {
		Toast.makeText(SZWCG_Application.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(int resId) {
		Toast.makeText(SZWCG_Application.getInstance(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows msg for about duration milliseconds.
	 */
	public static void showToast(String msg, int duration) {
		showMyToast(Toast.makeText(SZWCG_Application.getInstance(), msg, Toast.LENGTH_SHORT), duration);
	}

	/**
	 * Keeps toast on screen for duration milliseconds: it is shown again every 3 s, then cancelled.
	 */
	public static void showMyToast(final Toast toast, int duration) {
		final Handler handler = new Handler(Looper.getMainLooper());
		final long end = SystemClock.uptimeMillis() + duration;
		handler.post(new Runnable() {
			@Override
			public void run() {
				long left = end - SystemClock.uptimeMillis();
				if (left > 0) {
					toast.show();
					handler.postDelayed(this, Math.min(3000, left));
				} else {
					toast.cancel();
				}
			}
		});
	}

	// null或空串
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	// null时返回空串
	public static String isCheckNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" to milliseconds since the epoch; 0 when the text cannot be parsed.
	 */
	public static long stringDateToLong(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Deletes the files in the folder dirPath under external storage; the folder itself stays.
	 */
	public static void deleteLOcalPhoto(String dirPath) {
		File[] files = new File(Environment.getExternalStorageDirectory() + dirPath).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * True when str holds an emoji: pictographs, symbols and dingbats, or the variation selector,
	 * joiner and keycap marks emoji are built with.
	 */
	public static boolean containsEmoji(String str) {
		for (int i = 0; i < str.length(); ) {
			int c = str.codePointAt(i);
			if ((c >= 0x1F000 && c <= 0x1FAFF) || (c >= 0x2600 && c <= 0x27BF)
					|| (c >= 0x2B00 && c <= 0x2BFF) || c == 0xFE0F || c == 0x200D || c == 0x20E3) {
				return true;
			}
			i += Character.charCount(c);
		}
		return false;
	}

	/** 网页请求定位时先询问用户，所给的答复只对本次请求有效 */
	public static void askGeolocation(Context context, final String origin,
			final GeolocationPermissions.Callback callback) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
			}
		};
		new AlertDialog.Builder(context).setMessage(origin + " 请求获取您的位置").setCancelable(false)
				.setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).show();
	}
}

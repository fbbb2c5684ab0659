package com.galsavio.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请。Request codes: 5 location, 7 read storage, 8 and 9 write storage, 100 the
 * whole list below. The grant gets status -1 when every permission asked for is granted,
 * otherwise the index of the first one refused.
 */
public class PermissionUtils {

	private static final int CODE_MULTI_PERMISSION = 100;

	private static final String[] MULTI_PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.GET_ACCOUNTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO };

	public interface PermissionGrant {
		void onPermissionGranted(int requestCode, int status);
	}

	private static String getPermission(int requestCode) {
		switch (requestCode) {
		case 5:
			return Manifest.permission.ACCESS_FINE_LOCATION;
		case 7:
			return Manifest.permission.READ_EXTERNAL_STORAGE;
		case 8:
		case 9:
			return Manifest.permission.WRITE_EXTERNAL_STORAGE;
		default:
			return null;
		}
	}

	/**
	 * Asks for the permission of requestCode; when it is already granted the grant (may be null)
	 * is told at once.
	 */
	public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
		String permission = getPermission(requestCode);
		if (permission == null) {
			return;
		}
		if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
			if (grant != null) {
				grant.onPermissionGranted(requestCode, -1);
			}
		} else {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		}
	}

	/**
	 * Asks for those of the list not yet granted, with request code 100.
	 */
	public static void requestMultiPermissions(Activity activity, PermissionGrant grant) {
		List<String> missing = new ArrayList<String>();
		for (String permission : MULTI_PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			grant.onPermissionGranted(CODE_MULTI_PERMISSION, -1);
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
					CODE_MULTI_PERMISSION);
		}
	}

	/**
	 * Passes an onRequestPermissionsResult on to the grant. An empty result (the request was
	 * cancelled) counts as refused.
	 */
	public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults, PermissionGrant grant) {
		if (grant == null) {
			return;
		}
		int status = grantResults.length == 0 ? 0 : -1;
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				status = i;
				break;
			}
		}
		grant.onPermissionGranted(requestCode, status);
	}

	// GPS设置页
	public static void openGPSSetting(Activity activity, String message,
			DialogInterface.OnClickListener cancelListener) {
		showSettingDialog(activity, message, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
				cancelListener);
	}

	// 移动网络设置页
	public static void openDataRomingSeting(Activity activity, String message,
			DialogInterface.OnClickListener cancelListener) {
		showSettingDialog(activity, message, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS),
				cancelListener);
	}

	// 本应用的设置页，用于手动开启权限
	public static void openSettingActivity(Activity activity, String message) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		showSettingDialog(activity, message, intent, null);
	}

	private static void showSettingDialog(final Activity activity, String message, final Intent intent,
			DialogInterface.OnClickListener cancelListener) {
		new AlertDialog.Builder(activity).setTitle("提醒").setMessage(message)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(intent);
					}
				}).setNegativeButton("取消", cancelListener).show();
	}
}

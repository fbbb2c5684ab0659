/*
 * Static helpers that check device state (any connected network, Wi-Fi enabled or active, mobile
 * active, GPS provider enabled, an installed package), poll Wi-Fi scan results, hand navigation to
 * the Baidu Map or Amap apps, and show two-button alerts. The navigation launches fall back to
 * goMarket when starting the map app's activity throws, and goMarket falls back to a Sys.showToast
 * message. State lives in static fields: haveWifiBorder keeps the Wi-Fi manager, the retry count
 * and the latest scan list there, and both alert helpers overwrite the same dialog field.
 */
package com.galsavio.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import com.galsavio.domin.Location;
import com.galsavio.tool.mapTransformPointer.Point;
import com.galsavio.tool.mapTransformPointer.TransformPointer_mars2bd;

import java.util.ArrayList;
import java.util.List;

public class PermissionIsOpenUtil {

	private static AlertDialog dialog;
	private static ArrayList<ScanResult> list = null;
	private static WifiManager mwifiManager = null;
	/**
	 * Retry counter for the scan poll; because it is static, every haveWifiBorder call resets the
	 * same counter.
	 */
	private static int count = 0;


	// 判断当前网络是否打开
	public static boolean isNetworkAvailable(Activity activity) {

		boolean isavilible = false;
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivity != null) {

			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				// Returns true on the first entry in the CONNECTED state, logging the state and
				// type of each entry checked up to that point; a null or empty array, or no
				// connected entry, yields false.
				for (int i = 0; i < info.length; i++) {
					Log.i("SysState", i + "===状态===" + info[i].getState());
					Log.i("SysState", i + "===类型===" + info[i].getTypeName());
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} else {
			return false;
		}

		return isavilible;
	}
	
	// 判断wifi是否打开
	public static boolean isWifiOpen(Activity context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// Reports only whether the Wi-Fi radio is enabled, not whether it is connected to a
		// network.
		boolean iswifi = wifiManager.isWifiEnabled();
		return iswifi;
	}
	
	// 判断wifi是否连接
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks only at the active network, so when there is no active network (null) the result
		// is false.
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		if (netInfo != null
				&& netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}
	
	//判断周边是否有wifi信号
	public static void haveWifiBorder(
			final Activity context,
			WifiManager wifiManager, final WIFIListener wifiListener) {


		// The passed manager is kept in the static field, and when it is null one is fetched from
		// the activity.
		mwifiManager = wifiManager;
		if (mwifiManager == null) {
			mwifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		}
		// The Handler binds to the calling thread's looper, so this method must be called on a
		// thread that has one, normally the UI thread; every retry runs there.
		final Handler handler = new Handler();
		count = 0;  //当进入方法时，初始化次数为0，
		handler.post(new Runnable() {
			@Override
			public void run() {

				list = (ArrayList) mwifiManager.getScanResults();
				if (list == null||list.size() == 0) {
					// The first check runs as soon as the handler reaches it. Each empty or null
					// result while count is below 8 shows a toast and retries 500 ms later, so
					// after 8 retries (9 checks in all, about 4 seconds) a still-empty list leads
					// to fullHandler.
					if (count < 8) {
						Sys.showToast("正在检测周边wifi，请稍后");
						count++;
						handler.postDelayed(this, 500);
					} else { //当循环检测8次后，调用满格的回调
						if (wifiListener!=null) {
							wifiListener.fullHandler();
						}
					
					}
				} else {  //当检测到wifi信号后，调用已经检测到的回调方法
					if (wifiListener!=null) {
						wifiListener.handler();
					}
				
				}

			}
		});
	}


	
	// 判断移动网络是否打开
	public static boolean isMobileOpen(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Uses the same active-network test as isWifiConnect but for the mobile type, so it
		// returns false whenever Wi-Fi is the active network.
		NetworkInfo mobNetInfo = connectivityManager.getActiveNetworkInfo();
		if (mobNetInfo != null
				&& mobNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}
	
	// 判断GPS是否开启
	public static boolean isGpsOpen(Context context) {
		boolean isopen = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// True when the GPS provider is enabled in settings; this says nothing about whether a
		// position fix exists.
		isopen = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return isopen;
	}

	// 判断手机是否存在某个应用
	public static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// A linear search over every installed package name; a null package list gives false.
		if (pName.contains(packageName)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 调用百度地图客户端实现步行导航功能
	 * 启动失败时跳转到应用市场，提示用户安装
	 * @param context
	 * @param loc1
	 * @param loc2
	 */
	public static void startNative_Baidu(Context context, Location loc1,
			Location loc2) {
		if (loc1 == null || loc2 == null) {
			return;
		}
		// Blank addresses are replaced inside the caller's Location objects, while the URI below
		// carries only the two lat,lng pairs.
		if (loc1.getAddress() == null || "".equals(loc1.getAddress())) {
			loc1.setAddress("我的位置");
		}
		if (loc2.getAddress() == null || "".equals(loc2.getAddress())) {
			loc2.setAddress("目的地");
		}
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("baidumap://map/walknavi?origin="
					+ loc1.getLat() + "," + loc1.getLng() + "&destination="
					+ loc2.getLat() + "," + loc2.getLng()));
			context.startActivity(intent); // 启动调用
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception from startActivity, such as no app handling the baidumap scheme, sends
			// the user to the market page for the Baidu Map package instead.
			goMarket("com.baidu.BaiduMap", context);
		}
	}

	/**
	 * 调用本地高德地图客户端实现导航功能
	 * 启动失败时跳转到应用市场后手动下载
	 * @param context
	 * @param loc
	 */
	public static void startNative_Gaode(Context context, Location loc) {
		if (loc == null) {
			return;
		}
		if (loc.getAddress() == null || "".equals(loc.getAddress())) {
			loc.setAddress("目的地");
		}

		// The location is treated as Baidu coordinates and converted by bd2mars before it goes to
		// Amap; the converted point's Y is sent as lat and its X as lon, with the address as
		// poiname.
		Point bd = new Point(Double.valueOf(loc.getLat()),
				Double.valueOf(loc.getLng()));

		// 百度坐标系 转换成高德坐标系

		Point ends = TransformPointer_mars2bd.bd2mars(bd);

		try {
			Intent intent = new Intent("android.intent.action.VIEW",
					android.net.Uri.parse("androidamap://navi?"
							+ "sourceApplication="
							+ "苏州微城管"
							+ "&poiname="
							+ loc.getAddress() + "&lat=" + ends.getY()
							+ "&lon=" + ends.getX() + "&dev=1" + "&style=2"));
			// Pinning the package makes startActivity throw when that app is not installed, which
			// triggers the market fallback below.
			intent.setPackage("com.autonavi.minimap");
			context.startActivity(intent); // 启动调用
			
		} catch (Exception e) {
			e.printStackTrace();
			goMarket("com.autonavi.minimap", context);
		}

	}

	// 跳转到市场
	private static void goMarket(String packageName, Context context) {

		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Opens the store listing for the package; when no app handles market URIs, the
			// exception is caught and only a toast is shown.
			i.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(i);
		} catch (Exception e) {
			Sys.showToast("检测到您手机未安装该应用，请前往应用市场下载！");
			e.printStackTrace();
		}
	}

	public static void showMessageAlert(Activity context, String title,
			String message, String rightTv,
			DialogInterface.OnClickListener okListener, String leftTv,
			DialogInterface.OnClickListener canclelistener) {
		// rightTv labels the positive button and leftTv the negative one; the dialog replaces any
		// earlier one in the static field and cannot be closed by tapping outside it.
		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setPositiveButton(rightTv, okListener)
				.setNegativeButton(leftTv, canclelistener).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
	}
	
	public static void showMessageAlert2(Activity context, String title,
			String message, String rightTv,
			DialogInterface.OnClickListener okListener, String leftTv,
			DialogInterface.OnClickListener canclelistener, DialogInterface.OnKeyListener closelistener) {
		// Works like showMessageAlert but also attaches a key listener, for example to react to
		// the back key.
		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message).setPositiveButton(rightTv, okListener)
				.setNegativeButton(leftTv, canclelistener).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(closelistener);
		dialog.show();
		
	}
	
	
	
	
}

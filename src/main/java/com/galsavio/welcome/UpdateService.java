/*
 * A started service that downloads an APK from the downLoadURL extra on a background thread and
 * shows progress in a custom ongoing notification. It then opens the package installer.
 * onStartCommand reads the extras and posts the notification before starting DownLoadRunnable. The
 * runnable shares contentView, builder and notificationManager to update the percent. It then
 * replaces the notification with a final success or failure one and stops the service. The file
 * goes under SAVED_APK_DIR_PATH on external storage and is named after app_name.
 */
package com.galsavio.welcome;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.galsavio.szwcg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 后台下载新版本安装包，通知栏显示进度，下载完成后安装
 * extras: app_name 应用名，activity_name 点击通知回到的页面，downLoadURL 安装包地址
 */
public class UpdateService extends Service {
	/**
	 * Begins and ends with a slash because it is joined directly to the storage root path.
	 */
	public static String SAVED_APK_DIR_PATH = "/SZWCGDownload/";// 安装包存储地址
	/**
	 * The progress and final notifications use the same id, so the final one replaces the progress
	 * one.
	 */
	private static final int NOTIFICATION_ID = 1001;

	private String app_name;
	private String activity_name;
	private String downLoadURL;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private RemoteViews contentView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// Without an intent there are no extras to act on.
			stopSelf();
			return START_NOT_STICKY;
		}
		app_name = intent.getStringExtra("app_name");
		activity_name = intent.getStringExtra("activity_name");
		downLoadURL = intent.getStringExtra("downLoadURL");
		createNotification();
		// Each start command launches its own thread, and they all write to the same notification
		// fields.
		new Thread(new DownLoadRunnable()).start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载进度通知，点击回到activity_name页面
	 */
	private void createNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setImageViewResource(R.id.notificationImage, R.drawable.logo);
		contentView.setTextViewText(R.id.notificationPercent, app_name + " 正在下载：0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		Intent back = new Intent();
		try {
			// activity_name must be a fully qualified class name; if it is null or unknown,
			// Class.forName throws and the code falls back to WelcomeActivity.
			back.setClass(this, Class.forName(activity_name));
		} catch (Exception e) {
			back.setClass(this, WelcomeActivity.class);
		}
		// Ongoing, so the notification cannot be swiped away during the download.
		builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo).setTicker(app_name + " 开始下载")
				.setOngoing(true).setContent(contentView)
				.setContentIntent(PendingIntent.getActivity(this, 0, back, PendingIntent.FLAG_UPDATE_CURRENT));
		notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	private class DownLoadRunnable implements Runnable {

		public void run() {
			File apkFile = null;
			HttpGet httpGet = null;
			try {
				httpGet = new HttpGet(downLoadURL);
				HttpResponse response = new DefaultHttpClient().execute(httpGet);
				if (response.getStatusLine().getStatusCode() != 200) {
					// Any status other than 200 goes to the catch block, which shows the failure
					// notification.
					throw new Exception("下载失败：" + response.getStatusLine().getStatusCode());
				}
				File dir = new File(Environment.getExternalStorageDirectory() + SAVED_APK_DIR_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Overwrites an existing file of the same name.
				apkFile = new File(dir, app_name + ".apk");
				HttpEntity entity = response.getEntity();
				// -1 when the length is unknown; percent then stays 0 and the notification is not
				// updated during the download.
				long total = entity.getContentLength();
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(apkFile);
				byte[] buffer = new byte[4096];
				long current = 0;
				int lastPercent = 0;
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					current += length;
					// 每5%刷新一次通知
					int percent = total > 0 ? (int) (current * 100 / total) : 0;
					if (percent >= lastPercent + 5) {
						lastPercent = percent;
						contentView.setTextViewText(R.id.notificationPercent, app_name + " 正在下载：" + percent + "%");
						contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
						// builder holds contentView, so building again posts the updated views.
						notificationManager.notify(NOTIFICATION_ID, builder.build());
					}
				}
				out.close();
				in.close();
				Log.i("UpdateService", "下载完成：" + apkFile);

				// 下载完成，点击通知或直接安装
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				// Replaces the progress notification with one that is not ongoing and clears on
				// tap; tapping it opens the installer again.
				finishNotification("下载完成，点击安装",
						PendingIntent.getActivity(UpdateService.this, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
				startActivity(install);
			} catch (Exception e) {
				e.printStackTrace();
				if (apkFile != null && apkFile.exists()) {
					// Deleted so that no truncated APK is left behind.
					apkFile.delete();
				}
				// No tap action is attached to the failure notice.
				finishNotification("下载失败，请稍候重试", null);
			} finally {
				if (httpGet != null) {
					// Runs after success and failure alike, releasing the request.
					httpGet.abort();
				}
				// Stops the service from this worker thread once either outcome is posted.
				stopSelf();
			}
		}
	}

	private void finishNotification(String text, PendingIntent pendingIntent) {
		Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.logo)
				.setContentTitle(app_name).setContentText(text).setAutoCancel(true)
				.setContentIntent(pendingIntent).build();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}
}

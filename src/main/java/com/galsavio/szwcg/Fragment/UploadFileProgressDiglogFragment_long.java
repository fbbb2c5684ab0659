/*
 * Downloads an installer on a background thread while a dialog that can't be cancelled shows the
 * percentage. onCreateDialog builds the view and starts DownLoadFileRunnable. The thread streams
 * the body into dirPath under external storage and posts progress to the main thread through
 * mainHandler. It ends by posting a dismiss followed either by finishOk with an install Intent or
 * by show with the exception. onDestroyView then reports hidden to the listener, so hidden follows
 * both outcomes.
 */
package com.galsavio.szwcg.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavio.szwcg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 强制升级：带进度条下载安装包，下载完成后把安装的Intent交给监听
 */
public class UploadFileProgressDiglogFragment_long extends DialogFragment {

	private String fileName;// 文件名
	private String message;// 提示内容
	private String dirPath;// SD卡下的目录
	private String downloadUrl;// 下载地址
	private ProgressBar mProgressBar;
	private TextView progressTv;
	private UpLoadFileProgressDigLogParamListener paramListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 页面重建时由系统调用；下载地址和监听不随页面保存，重建出的对话框不再下载，随即自行关闭
	 */
	public UploadFileProgressDiglogFragment_long() {
		this(null, null, null, null);
	}

	public UploadFileProgressDiglogFragment_long(String fileName, String message, String dirPath, String url) {
		this.fileName = fileName;
		this.message = message;
		this.dirPath = dirPath;
		this.downloadUrl = url;
	}

	public void setParamListener(UpLoadFileProgressDigLogParamListener paramListener) {
		this.paramListener = paramListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("版本更新中···");
		View view = getActivity().getLayoutInflater().inflate(R.layout.upload_progressdialog_fragment_now, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress_upload_long_ProgressBar_id);
		progressTv = (TextView) view.findViewById(R.id.progress_upload_long_yuan_id);
		((TextView) view.findViewById(R.id.progress_upload_long_txt_id)).setText(message);
		builder.setView(view);
		// 下载期间不可取消
		setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		// A new download thread starts each time the dialog is created, including for a dialog the
		// system recreates, and that thread then takes the failure path.
		new Thread(new DownLoadFileRunnable()).start();
		return alertDialog;
	}

	// 下载文件的线程
	private class DownLoadFileRunnable implements Runnable {

		public void run() {
			File localfile = null;
			HttpGet httpGet = null;
			try {
				httpGet = new HttpGet(downloadUrl);
				HttpResponse response = new DefaultHttpClient().execute(httpGet);
				// Any status other than 200 jumps to the catch block, so the listener gets show
				// instead of finishOk.
				if (response.getStatusLine().getStatusCode() != 200) {
					throw new Exception("下载失败：" + response.getStatusLine().getStatusCode());
				}
				File dir = new File(Environment.getExternalStorageDirectory() + dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				localfile = new File(dir, fileName);
				HttpEntity entity = response.getEntity();
				long total = entity.getContentLength();
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(localfile);
				byte[] buffer = new byte[4096];
				long current = 0;
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					current += length;
					// getContentLength gives a negative value when the length is unknown, and then
					// no progress is posted before the final 100. For a 2,000,000 byte body,
					// 500,000 bytes read gives 500000 * 100 / 2000000 = 25.
					if (total > 0) {
						showProgress((int) (current * 100 / total));
					}
				}
				out.close();
				in.close();
				// Posted in every case, so the bar reaches 100 even when the length was unknown.
				showProgress(100);
				Log.i("upload", "应用下载完成：" + localfile);

				// 安装
				final Uri uri = Uri.fromFile(localfile);
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// Listener calls are posted to the main thread so they may touch views, and the
				// dismiss runs before them.
				mainHandler.post(new Runnable() {
					public void run() {
						dismissAllowingStateLoss();
						if (paramListener != null) {
							paramListener.UpLoadFileProgressDigLogParamListener_finishOk(intent, uri, fileName, "apk");
						}
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
				// A partly written file is deleted so that no incomplete package is left in the
				// folder.
				if (localfile != null && localfile.exists()) {
					localfile.delete();
				}
				mainHandler.post(new Runnable() {
					public void run() {
						dismissAllowingStateLoss();
						if (paramListener != null) {
							paramListener.UpLoadFileProgressDigLogParamListener_show(e);
						}
					}
				});
			} finally {
				if (httpGet != null) {
					// abort releases the connection whether the download succeeded or failed.
					httpGet.abort();
				}
			}
		}
	}

	/**
	 * Each post captures its own progress value, and the views are changed only on the main
	 * thread.
	 */
	private void showProgress(final int progress) {
		mainHandler.post(new Runnable() {
			public void run() {
				mProgressBar.setProgress(progress);
				progressTv.setText(progress + "%");
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (paramListener != null) {
			paramListener.UpLoadFileProgressDigLogParamListener_hidden();
		}
	}
}

/*
 * Shows a progress dialog that cannot be cancelled, and once it is visible downloads the URL on a
 * background thread into a PDF under the external storage folder szhw/pdfPath, then reports back
 * through LoadAndOpenPdfListener. onCreateDialog reads the URL and name from the fragment
 * arguments set by the two-argument constructor, and its show listener starts
 * DownLoadFileRunnable. The runnable streams the response body to the file while updating the
 * progress bar, and its finally block notifies the listener and closes the dialog. The shared
 * threadStop flag, raised by the back key or by the runnable itself, ends the copy loop and
 * suppresses the success callback.
 */
package com.galsavio.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsavio.szwcg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载pdf文件
 * 
 * 
 */
public class LoadAndOpenPdf extends DialogFragment {

	private String downloadUrl = null;
	private String fileName = null;
	private String filename;
	/**
	 * Written by the key listener on the UI thread and by the download thread; true ends the copy
	 * loop after the current read and blocks finishOk.
	 */
	private boolean threadStop = false;
	/* 进度条与通知UI刷新的handler */
	private ProgressBar progressBar;
	private TextView title;

	private Handler downloadHandler;

	private LoadAndOpenPdfListener paramListener;
	/**
	 * Holds the last percentage as a string, for example "25" after 512 of 2048 bytes.
	 */
	private String progresslen;
	private AlertDialog alertDialog;
	
	private String userfilePaths;

	/**
	 * The framework needs this to recreate the fragment; the values then come back from the saved
	 * arguments.
	 */
	public LoadAndOpenPdf() {
	}

	/**
	 * The values go into the arguments bundle rather than fields, and onCreateDialog reads them
	 * back from there.
	 */
	public LoadAndOpenPdf(String downloadUrl, String fileName) {
		Bundle args = new Bundle();
		args.putString("downloadUrl", downloadUrl);
		args.putString("fileName", fileName);
		setArguments(args);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 按返回键时停止下载，事件不消费
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					 // Only raises the flag; the loop sees it after its next read returns, and the
					 // runnable's finally block closes the dialog.
					 threadStop = true;
				}
				return false;
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		downloadUrl = getArguments().getString("downloadUrl");
		fileName = getArguments().getString("fileName");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("下载中···");
		builder.setCancelable(false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.upload_progressdialog_fragment_log, null);
		progressBar = (ProgressBar) view
				.findViewById(R.id.progress_upload_long_ProgressBar_id);
		title = (TextView) view.findViewById(R.id.progress_upload_long_txt_id);
		title.setText(fileName);
		builder.setView(view);
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		// The hidden callback fires while the dialog is built; the matching show callback comes
		// from the runnable's finally block once the thread ends.
		if (LoadAndOpenPdf.this.paramListener!=null) {
			LoadAndOpenPdf.this.paramListener.LoadAndOpenPdfListener_hidden();
		}
		
		// 对话框显示后再下载，下载完成时才能关闭它
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog) {
				new Thread(new DownLoadFileRunnable()).start();
			}
		});
		return alertDialog;
	}
	
	/**
	 * Cancels only while the dialog is showing, so calling this again after it is gone does
	 * nothing.
	 */
	public void hideDialog() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
	}


	public void setParamListener(LoadAndOpenPdfListener paramListener) {
		this.paramListener = paramListener;
	}


	// 下载文件的线程
	private class DownLoadFileRunnable implements Runnable {

		public void run() {
	
			File localfile = null;
			HttpGet httpGet = null;
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(downloadUrl);
				// 执行访问
				HttpResponse response = httpClient.execute(httpGet);

				// 判断是否取得请求
				if (response.getStatusLine().getStatusCode() != 200) {
					// A non-200 status returns before any file is created; the finally block still
					// runs, so show fires and the dialog closes.
					return;
				}
				
				File mediaStorageDir = new File(Environment
						.getExternalStorageDirectory() + "/szhw/pdfPath/");
				if (!mediaStorageDir.exists()) {
					mediaStorageDir.mkdirs();
				}
				if (Sys.isNull(fileName)) {
					fileName = UUID.randomUUID().toString();
				}
				File targetFile = new File(Environment.getExternalStorageDirectory()
						+ "/szhw/pdfPath/" + fileName + ".pdf");
				// Compares canonical paths so that a name such as one containing "../", which
				// would resolve outside pdfPath, is rejected; this early return still runs the
				// finally block.
				if (!targetFile.getCanonicalPath().startsWith(
						mediaStorageDir.getCanonicalPath() + File.separator)) {
					return;
				}
				localfile = targetFile;
				// Any earlier file with the same name is replaced by a new empty one.
				if (localfile.exists()) {
					localfile.delete();
				}
				if (!localfile.exists()) {
					localfile.createNewFile();
				}
				// 取得相应对像
				HttpEntity entity = response.getEntity();
				// 得到InputStream对象
				InputStream in = entity.getContent();
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int length = 0;

				long current = 0;
				// 创建文件输出流
				FileOutputStream out = new FileOutputStream(localfile);

				// 进度条最大量
				long totalLength = entity.getContentLength();
				while (true) {
					length = in.read(buffer);
					if (length == -1) {
						break;
					}
					// Checked after the read, so a stop keeps the bytes written so far in the
					// file, and finishOk below is skipped.
					if (LoadAndOpenPdf.this.threadStop) {
						break;
					}
					current = current + length;
					// Progress is current*100/totalLength, so 512 of 2048 bytes gives 25; a length
					// of 0 makes this long division throw, which lands in the catch that deletes
					// the file.
					LoadAndOpenPdf.this.progresslen = "" + (int) (current * 100 / totalLength);
					// A failure while updating the bar is only logged, so the copy keeps going.
					try {
						progressBar.setProgress(Integer
								.parseInt(LoadAndOpenPdf.this.progresslen));
						Log.i("upload", "应用更新中..." + progresslen + "%");
					} catch (Exception e) {
						e.printStackTrace();
					}
					out.write(buffer, 0, length);
					out.flush();
				}

				out.close();
				outStream.close();
				in.close();
		
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri datauri = Uri.fromFile(localfile);
				intent.setDataAndType(datauri,
						"application/pdf");

				// Takes the last five characters of the URL, giving ".docx" for a URL ending in
				// ".docx" or "x.pdf" for one ending in "x.pdf"; a URL shorter than five characters
				// throws here.
				String fileTypes = LoadAndOpenPdf.this.downloadUrl.substring(LoadAndOpenPdf.this.downloadUrl.length()-5, LoadAndOpenPdf.this.downloadUrl.length());
				
				// 成功完成下载
				if (LoadAndOpenPdf.this.paramListener!=null && !LoadAndOpenPdf.this.threadStop) {
					LoadAndOpenPdf.this.paramListener.LoadAndOpenPdfListener_finishOk(intent, datauri, LoadAndOpenPdf.this.fileName, fileTypes);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				// The partial file is deleted, and the finally block then reports show and closes
				// the dialog just as on success.
				LoadAndOpenPdf.this.threadStop = true;
				// 删除此文件
				try {
					if (localfile != null && localfile.exists())
						localfile.delete();
				} catch (Exception e2) {

				}
			} finally {
				if (httpGet != null) {
					// Runs on every exit path, including the early returns for a bad status or a
					// rejected path.
					httpGet.abort();
				}
				LoadAndOpenPdf.this.threadStop = true;
				if (LoadAndOpenPdf.this.paramListener!=null) {
					LoadAndOpenPdf.this.paramListener.LoadAndOpenPdfListener_show();
				}
				LoadAndOpenPdf.this.hideDialog();
			}
		}
	}
	
    /**
     * hidden fires when the dialog is built; show fires from the download thread's finally block
     * on every exit; finishOk fires only when the stream was read to its end without a stop. Both
     * show and finishOk run on the download thread, not the UI thread.
     */
    public interface LoadAndOpenPdfListener {
        void LoadAndOpenPdfListener_hidden();
        void LoadAndOpenPdfListener_show();
        void LoadAndOpenPdfListener_finishOk(Intent intent, Uri datauri ,String fileNameParam, String fileTypeParam);
    }
}

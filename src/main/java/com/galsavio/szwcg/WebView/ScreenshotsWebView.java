/*
 * Bill page that lets the user capture the whole web page, store it as a JPEG on external storage
 * and upload it. onCreate also sends a GET with the userName and isbanner extras, and its response
 * is only logged. Saving is a chain of Handler messages. 3010 captures on the main thread, then a
 * background thread writes the file and posts 3011 on failure or 3012 on success. 3012 starts the
 * upload, and the handler treats 98880 as the upload response and 88888 as an upload failure. The
 * header's right button is hidden while the chain runs and shown again when 3011, 88888 or 98880
 * arrives.
 */
package com.galsavio.szwcg.WebView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.http.HttpFileUp;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.szwcg.imagelist.BillImageListActivity;
import com.galsavio.tool.Constant;
import com.galsavio.tool.PermissionUtils;
import com.galsavio.tool.Sys;
import com.galsavio.tool.UrlUnit;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * 我的账单（5.0及以上）：整页截图保存到本地账单目录并上传，页面可打开本地账单列表
 */
public class ScreenshotsWebView extends CommonWebView {
	private TextView headRight;
	/**
	 * Written on the main thread by the capture and read by the save thread; each save replaces
	 * it.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headRight = (TextView) this.findViewById(R.id.head_rightTv);
		headRight.setText("保存账单");
		headRight.setTextSize(14);
		headRight.setVisibility(View.VISIBLE);
		headRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button prevents a second save from starting until the chain ends.
				headRight.setVisibility(View.GONE);
				handler.sendEmptyMessage(3010);
			}
		});
		RequestParams params = new RequestParams();
		params.put("userName", getIntent().getStringExtra("userName"));
		params.put("isbanner", getIntent().getStringExtra("isbanner"));
		UMOHttpService.get(Constant.zhangdan_changeBanner, params,
				responseHandler);
	}

	@Override
	protected void initContentView() {
		// 截取整个页面，须在创建WebView之前设置
		WebView.enableSlowWholeDocumentDraw();
		baseSetContentView(R.layout.save_screenshots_webview);
		webView = (WebView) findViewById(R.id.save_screenshots_webview_id);
	}

	@Override
	protected Object getJavaScriptImpl() {
		return new BillJavaScriptImpl();
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			Log.i("ScreenshotsWebView", "onSuccess");
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			Log.i("ScreenshotsWebView", "onFailure");
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3010: // WebView保存
				showProgress();
				PermissionUtils.requestPermission(ScreenshotsWebView.this, 8,
						null);
				try {
					// If the capture fails, 3011 is posted with the failure text and the break
					// skips the save thread.
					bitmap = captureWebView();
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(3011, "账单保存失败"));
					break;
				}
				new Thread(new MySaveImageRunnable()).start();
				break;
			case 3011: // 本地保存失败
				hideProgress();
				headRight.setVisibility(View.VISIBLE);
				Sys.showToast("" + msg.obj);
				break;
			case 3012: // 本地已保存，上传
				uploadImage((File) msg.obj);
				break;
			case 88888:// 上传失败
				hideProgress();
				headRight.setVisibility(View.VISIBLE);
				Toast.makeText(ScreenshotsWebView.this, "账单保存失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 98880: // 上传图片回调
				hideProgress();
				headRight.setVisibility(View.VISIBLE);
				String desc = null;
				try {
					// The response is parsed as JSON. If parsing fails or desc is empty, the
					// default success message is shown instead.
					JSONObject data = JSON.parseObject((String) msg.obj);
					desc = data.getString("desc");
				} catch (Exception e) {
				}
				if (Sys.isNull(desc)) {
					desc = "账单保存成功，请到相册查看";
				}
				Sys.showToast(desc);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 截取整个页面
	 */
	private Bitmap captureWebView() {
		// The content height is multiplied by the scale to get view pixels; for example, a content
		// height of 2000 at scale 1.5 gives 3000 rows. Taking the larger of that and the view
		// height keeps a short page from producing a bitmap smaller than the view. ARGB_8888 uses
		// 4 bytes per pixel, so a 1080 × 3000 capture takes about 13 MB.
		int height = (int) (webView.getContentHeight() * webView.getScale());
		Bitmap bmp = Bitmap.createBitmap(webView.getWidth(),
				Math.max(height, webView.getHeight()), Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		webView.draw(canvas);
		return bmp;
	}

	/**
	 * 保存到本地账单目录
	 */
	private class MySaveImageRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The name is whole seconds since the epoch plus "shot.jpg", so two saves within
				// the same second write to the same file.
				String fileName = System.currentTimeMillis() / 1000 + "shot.jpg";
				// 检测是否存在存储设备
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					throw new RuntimeException("请确认已经插入SD卡");
				}
				String out_file_path = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ BillImageListActivity.SAVED_IMAGE_DIR_PATH;
				CommonWebViewNoJSBack.initDownPath(out_file_path);
				File file = new File(out_file_path + fileName);
				try {
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					// Compressed as JPEG at quality 90 straight into the file.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
							fileOutputStream);
					fileOutputStream.close();
				} catch (Exception e) {
					throw new RuntimeException("账单保存失败");
				}
				// 通知相册
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(file)));
				handler.sendMessage(handler.obtainMessage(3012, file));
			} catch (Exception e) {
				// Any failure, including missing storage, reaches the handler as 3011 and its
				// message is shown as a toast.
				handler.sendMessage(handler.obtainMessage(3011, e.getMessage()));
			}
		}
	}

	/*
	 * 上传图片
	 */
	private void uploadImage(File imageFile) {
		try {
			MultipartEntity entity = new MultipartEntity();
			// The multipart body carries userName and client as UTF-8 text and the saved file as
			// "image1".
			entity.addPart("userName", new StringBody(Sys.isCheckNull(getIntent()
					.getStringExtra("userName")), Charset.forName("UTF-8")));
			entity.addPart("client", new StringBody(UrlUnit.GetClient(""),
					Charset.forName("UTF-8")));
			entity.addPart("image1", new FileBody(imageFile));
			HttpFileUp.fileuploadpost(Constant.up_local_file, entity, handler);
		} catch (Exception e) {
			// Any exception while building or sending the request is reported as 88888.
			handler.sendEmptyMessage(88888);
		}
	}

	public class BillJavaScriptImpl extends BackJavaScriptImpl {

		// 本地账单
		@JavascriptInterface
		public void startBillImageListActivity() {
			Intent intent = new Intent();
			intent.setClass(ScreenshotsWebView.this, BillImageListActivity.class);
			startActivity(intent);
		}
	}
}

package com.galsavio.szwcg.lighting;

import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.http.UMOHttpService;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Constant;
import com.galsavio.tool.Sys;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler3;

import java.io.IOException;

import org.apache.http.Header;

/**
 * 路灯扫码：扫灯杆上的码（设备编号），查到灯杆后把编号、名称、地址带回报障页面
 */
public class LightingSaoMaActivity extends SZWCGCommonActivity implements SurfaceHolder.Callback {

	private CaptureActivityHandler3 handler;
	private boolean hasSurface = false;
	private View mContainer = null;
	private View mCropLayout = null;
	// 取景框在转正后的预览帧中的位置
	private int x = 0;
	private int y = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private SoundPool soundPool;
	private int beepId;
	// 扫到的设备编号
	private String equipmentNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_capture);
		headTitle.setText("路灯扫码");
		CameraManager.init(getApplication());
		mContainer = findViewById(R.id.capture_container);
		mCropLayout = findViewById(R.id.capture_crop_view);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		beepId = soundPool.load(this, R.raw.beep, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		}
		// 预览分辨率是横的：point.y 对应界面的宽，point.x 对应界面的高
		Point point = CameraManager.get().getCameraResolution();
		x = mCropLayout.getLeft() * point.y / mContainer.getWidth();
		y = mCropLayout.getTop() * point.x / mContainer.getHeight();
		cropWidth = mCropLayout.getWidth() * point.y / mContainer.getWidth();
		cropHeight = mCropLayout.getHeight() * point.x / mContainer.getHeight();
		if (handler == null) {
			handler = new CaptureActivityHandler3(this);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 识别成功：按设备编号查灯杆
	 */
	public void handleDecode(String result) {
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		equipmentNumber = result;
		RequestParams params = new RequestParams();
		params.add("equipmentNumber", equipmentNumber);
		UMOHttpService.stop(this, true);
		UMOHttpService.get(Constant.lightingSaoMa, params, responseHandler);
		showProgress();
	}

	AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			hideProgress();
			JSONObject obj = JSON.parseObject(content);
			if ("200".equals(obj.getString("code"))) {
				Intent intent = new Intent();
				intent.putExtra("equipmentNumber", equipmentNumber);
				intent.putExtra("lgname", obj.getString("lgname"));
				intent.putExtra("address", obj.getString("address"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				// 没有这个灯杆：提示后过一会儿再扫
				Sys.showToast(obj.getString("message"));
				rescan();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error, String content) {
			hideProgress();
			Sys.showToast("网络异常，请稍后再试");
			rescan();
		}
	};

	private void rescan() {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}
}

package com.galsavio.szwcg.bike;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galsavio.application.SZWCGCommonActivity;
import com.galsavio.szwcg.R;
import com.galsavio.tool.Sys;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler2;

import java.io.IOException;

/**
 * 扫码租车：租车失败后重新扫车上的码
 */
public class BikeSaoMaActivity extends SZWCGCommonActivity implements SurfaceHolder.Callback {

	private CaptureActivityHandler2 handler;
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_capture);
		headTitle.setText(Sys.isCheckNull(getIntent().getStringExtra("title")));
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
			handler = new CaptureActivityHandler2(this);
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
	 * 识别成功：把车的码交给扫码租车页面
	 */
	public void handleDecode(String result) {
		soundPool.play(beepId, 1, 1, 0, 0, 1);
		SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Intent intent = new Intent();
		intent.putExtra("code", result);
		intent.putExtra("strtoken", sp.getString("biketoken", ""));
		intent.setClass(this, BikeSaoMaWebViewActivity.class);
		startActivity(intent);
		finish();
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

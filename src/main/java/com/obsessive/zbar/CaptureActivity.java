/*
 * Runs the scanning screen by opening the camera on the preview surface, mapping the on-screen
 * viewfinder into preview-frame pixels and starting a CaptureActivityHandler that feeds frames to
 * a decode thread. The decode side reads the crop through getX, getY, getCropWidth and
 * getCropHeight, and it answers through getHandler. A decoded text arrives in handleDecode, which
 * beeps, passes the text on according to the type extra and closes the screen. The camera is
 * opened only once onResume has run and a surface exists, and hasSurface tracks the second
 * condition.
 */
package com.obsessive.zbar;

import android.content.Intent;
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
import com.galsavio.szwcg.WebView.CommonWebView;
import com.galsavio.szwcg.bike.BikeSaoMaWebViewActivity;
import com.galsavio.tool.Sys;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;

import java.io.IOException;

/**
 * 扫一扫：type=bike 扫自行车上的码去扫码租车，type=threeBags 扫门前三包的码打开它的页面
 */
public class CaptureActivity extends SZWCGCommonActivity implements SurfaceHolder.Callback {

	/**
	 * Null while paused: onPause quits it and clears it, so the next initCamera builds a fresh one
	 * with a new decode thread.
	 */
	private CaptureActivityHandler handler;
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
	// bike 租车，threeBags 门前三包
	private String type = "";
	// 租车的token
	private String strtoken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentView(R.layout.activity_capture);
		type = Sys.isCheckNull(getIntent().getStringExtra("type"));
		strtoken = Sys.isCheckNull(getIntent().getStringExtra("strtoken"));
		// type decides both the title and, in handleDecode, where the result goes; any value other
		// than "bike" takes the threeBags path.
		headTitle.setText(type.equals("bike") ? "扫码租车" : "门前三包");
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
		// A surface that outlived the pause raises no new surfaceCreated, so the camera is opened
		// here; otherwise surfaceCreated opens it.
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
		// The camera is released on every pause, after the decode thread has stopped asking it for
		// frames.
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
			// If the camera fails to open, no handler is created and no frame is ever decoded.
			return;
		}
		// 预览分辨率是横的：point.y 对应界面的宽，point.x 对应界面的高
		Point point = CameraManager.get().getCameraResolution();
		// Multiplying before dividing keeps integer precision. With a 1280x720 preview
		// (point.x=1280, point.y=720) in a 1080x1920 container, a crop left of 270 gives x =
		// 270*720/1080 = 180, and a top of 480 gives y = 480*1280/1920 = 320.
		x = mCropLayout.getLeft() * point.y / mContainer.getWidth();
		y = mCropLayout.getTop() * point.x / mContainer.getHeight();
		cropWidth = mCropLayout.getWidth() * point.y / mContainer.getWidth();
		cropHeight = mCropLayout.getHeight() * point.x / mContainer.getHeight();
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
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
		// Cleared so that the next onResume waits for surfaceCreated instead of opening the camera
		// on a surface that is gone.
		hasSurface = false;
	}

	// 识别成功的提示音
	protected void beep() {
		soundPool.play(beepId, 1, 1, 0, 0, 1);
	}

	/**
	 * 识别成功：租车把车的码交给扫码租车页面，门前三包打开码里的页面
	 */
	public void handleDecode(String result) {
		beep();
		Intent intent = new Intent();
		if (type.equals("bike")) {
			intent.putExtra("code", result);
			intent.putExtra("strtoken", strtoken);
			intent.setClass(this, BikeSaoMaWebViewActivity.class);
		} else {
			intent.putExtra("url", result);
			intent.putExtra("title", "门前三包");
			intent.setClass(this, CommonWebView.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * DecodeHandler reads this from the decode thread to post its result; it is null while the
	 * screen is paused.
	 */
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

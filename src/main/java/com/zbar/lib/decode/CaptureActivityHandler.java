/*
 * Runs the scan loop on the main thread. It starts a decode thread and the preview, asks the
 * camera for one frame at a time for that thread, and on each answer either hands the text to the
 * screen or asks for another frame. state lets only one frame request be outstanding, and once
 * quitSynchronously sets DONE it blocks new requests.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Message;

import com.galsavio.szwcg.R;
import com.galsavio.szwcg.bike.BikeSaoMaActivity;
import com.galsavio.szwcg.lighting.LightingSaoMaActivity;
import com.obsessive.zbar.CaptureActivity;
import com.zbar.lib.camera.CameraManager;

/**
 * 扫码界面的Handler：开预览、向解码线程要帧，识别成功交给界面，失败再要下一帧
 */
public final class CaptureActivityHandler extends Handler {

	Thread decodeThread = null;
	CaptureActivity activity = null;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	/**
	 * The decode thread class is picked from the screen's class, and decodeHandler must make the
	 * same choice to reach it.
	 */
	public CaptureActivityHandler(CaptureActivity activity) {
		this.activity = activity;
		if (activity instanceof BikeSaoMaActivity) {
			decodeThread = new DecodeThread2((BikeSaoMaActivity) activity);
		} else if (activity instanceof LightingSaoMaActivity) {
			decodeThread = new DecodeThread3((LightingSaoMaActivity) activity);
		} else {
			decodeThread = new DecodeThread(activity);
		}
		decodeThread.start();
		// SUCCESS lets the first restart_preview pass the check in restartPreviewAndDecode.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		// The first frame is asked for once the screen holds this handler: a fast decode answers through it.
		sendEmptyMessage(R.id.restart_preview);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			activity.handleDecode((String) message.obj);
			break;
		case R.id.decode_failed:
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler(), R.id.decode);
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		// The quit message ends the decode thread's looper, so join returns once any frame in
		// progress is done. Results posted in the meantime are then removed, so they never reach a
		// paused screen.
		Message.obtain(decodeHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeHandler(), R.id.decode);
		}
	}

	private Handler decodeHandler() {
		if (decodeThread instanceof DecodeThread2) {
			return ((DecodeThread2) decodeThread).getHandler();
		} else if (decodeThread instanceof DecodeThread3) {
			return ((DecodeThread3) decodeThread).getHandler();
		}
		return ((DecodeThread) decodeThread).getHandler();
	}
}

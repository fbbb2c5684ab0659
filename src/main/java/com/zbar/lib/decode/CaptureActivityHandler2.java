package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Message;

import com.galsavio.szwcg.R;
import com.galsavio.szwcg.bike.BikeSaoMaActivity;
import com.zbar.lib.camera.CameraManager;

/**
 * 扫码租车界面的Handler：开预览、向解码线程要帧，识别成功交给界面，失败再要下一帧
 */
public final class CaptureActivityHandler2 extends Handler {

	DecodeThread2 decodeThread = null;
	BikeSaoMaActivity activity = null;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	public CaptureActivityHandler2(BikeSaoMaActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread2(activity);
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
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
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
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
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}
}

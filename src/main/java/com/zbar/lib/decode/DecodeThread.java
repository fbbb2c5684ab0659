package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

import com.obsessive.zbar.CaptureActivity;

import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread {

	CaptureActivity activity;
	private Handler handler;
	private final CountDownLatch handlerInitLatch1;

	

	DecodeThread(CaptureActivity activity) {

		this.activity = activity;
		handlerInitLatch1 = new CountDownLatch(1);
	}

	/**
	 * Blocks until run() creates the handler; an interrupt returns early, possibly null.
	 */
	Handler getHandler() {
		try {
			handlerInitLatch1.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity);
		// Released before loop(), which blocks until the looper quits.
		handlerInitLatch1.countDown();
		Looper.loop();
	}
}

/*
 * Runs a thread with its own message loop, on which a DecodeHandler for the capture activity
 * handles messages. getHandler waits until run has made that handler, so start the thread first.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

import com.obsessive.zbar.CaptureActivity;

import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread {

	CaptureActivity activity;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	

	DecodeThread(CaptureActivity activity) {

		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity);
		// Released only after the handler field is set, so a waiting getHandler sees it.
		handlerInitLatch.countDown();
		Looper.loop();
	}
}

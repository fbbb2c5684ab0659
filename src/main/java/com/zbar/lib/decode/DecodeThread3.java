package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

import com.galsavio.szwcg.lighting.LightingSaoMaActivity;

import java.util.concurrent.CountDownLatch;

public class DecodeThread3 extends Thread {

	LightingSaoMaActivity activity;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	

	/**
	 * Keeps the activity; the handler is built later on this thread.
	 */
	DecodeThread3(LightingSaoMaActivity activity) {

		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			// Waits for run; an interrupt ends the wait early, so the handler may still be null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler3(activity);
		// Counted down after the assignment, so released waiters read the new handler.
		handlerInitLatch.countDown();
		// Blocks here processing messages until the loop is quit.
		Looper.loop();
	}
}

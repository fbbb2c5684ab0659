/*
 * Runs a message loop on its own thread for the bike scan activity, and getHandler blocks other
 * threads until run has built the handler.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;

import com.galsavio.szwcg.bike.BikeSaoMaActivity;

import java.util.concurrent.CountDownLatch;

public class DecodeThread2 extends Thread {

	BikeSaoMaActivity activity;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	

	DecodeThread2(BikeSaoMaActivity activity) {

		this.activity = activity;
		// A count of one, released once run assigns the handler.
		handlerInitLatch = new CountDownLatch(1);
	}

	Handler getHandler() {
		try {
			// If interrupted, returns the field as it stands, possibly null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
			// continue?
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler2(activity);
		handlerInitLatch.countDown();
		Looper.loop();
	}
}

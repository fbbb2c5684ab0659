package com.zbar.lib.decode;

import android.os.Handler;

import com.galsavio.szwcg.bike.BikeSaoMaActivity;

// SKELETON: to be written by its issue; replace this whole file.
public class DecodeHandler2 extends Handler {

	public DecodeHandler2(BikeSaoMaActivity activity) {
	}
}

package com.zbar.lib.decode;

import android.os.Handler;

import com.galsavio.szwcg.lighting.LightingSaoMaActivity;

// SKELETON: to be written by its issue; replace this whole file.
public class DecodeHandler3 extends Handler {

	public DecodeHandler3(LightingSaoMaActivity activity) {
	}
}

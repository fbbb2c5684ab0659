/*
 * Decodes for LightingSaoMaActivity with DecodeHandler's steps unchanged.
 */
package com.zbar.lib.decode;

import com.galsavio.szwcg.lighting.LightingSaoMaActivity;

/**
 * 路灯扫码界面的解码Handler
 */
final class DecodeHandler3 extends DecodeHandler {

	DecodeHandler3(LightingSaoMaActivity activity) {
		super(activity);
	}
}

/*
 * Decodes for BikeSaoMaActivity exactly as DecodeHandler does.
 */
package com.zbar.lib.decode;

import com.galsavio.szwcg.bike.BikeSaoMaActivity;

/**
 * 扫码租车界面的解码Handler
 */
final class DecodeHandler2 extends DecodeHandler {

	DecodeHandler2(BikeSaoMaActivity activity) {
		super(activity);
	}
}

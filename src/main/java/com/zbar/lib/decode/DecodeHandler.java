/*
 * Runs on the decode thread. Each decode message carries a landscape frame as byte[], with width
 * in arg1 and height in arg2; the frame is turned upright, cut to the screen's viewfinder and read
 * by ZXing. The outcome goes back to the screen's handler as decode_succeeded with the text, or as
 * decode_failed. The reader is reset after every frame, and a quit message stops this thread's
 * looper.
 */
package com.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galsavio.szwcg.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.obsessive.zbar.CaptureActivity;

/**
 * 解码线程的Handler：预览帧转正后截取取景框，识别出的内容发回扫码界面
 */
class DecodeHandler extends Handler {

	CaptureActivity activity = null;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(CaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			Looper.myLooper().quit();
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		// 相机的帧是横的，顺时针转90度
		byte[] rotatedData = new byte[data.length];
		// Only the first width*height bytes, the luminance plane, are moved, and pixel (x, y) goes
		// to row x, column height-1-y. In a 4x3 frame, (1, 0) lands at 1*3+3-0-1 = 5, which is row
		// 1, column 2 of the upright image that is 3 wide.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++)
				rotatedData[x * height + height - y - 1] = data[x + y * width];
		}
		int tmp = width;
		width = height;
		height = tmp;

		String result = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData, width, height,
					activity.getX(), activity.getY(), activity.getCropWidth(), activity.getCropHeight(), false);
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException re) {
			// 这一帧没有识别出来
		} finally {
			multiFormatReader.reset();
		}

		if (result != null) {
			Message.obtain(activity.getHandler(), R.id.decode_succeeded, result).sendToTarget();
		} else {
			Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
		}
	}
}

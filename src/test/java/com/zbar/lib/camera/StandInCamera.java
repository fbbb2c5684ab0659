package com.zbar.lib.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.galsavio.szwcg.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowSurfaceView;

/** What a test shows the stand-in camera: a QR picture made now by zxing's encoder, and the preview surface. */
public final class StandInCamera {

	/** Points the camera at a portrait picture holding the text's QR code in its middle. */
	public static void pointAt(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.WHITE);
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				if (matrix.get(x, y)) {
					picture.setPixel(140 + x, 220 + y, Color.BLACK);
				}
			}
		}
		File file = File.createTempFile("qrcode", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.setProperty(CameraManager.PICTURE, file.getPath());
	}

	public static void putAway() {
		System.clearProperty(CameraManager.PICTURE);
	}

	/** The window hands the scanner screen its preview surface, as a device does once the screen shows. */
	public static void showSurface(Activity activity) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) activity.findViewById(R.id.capture_preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
	}
}

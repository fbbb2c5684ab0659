package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * STAND-IN for the zbar scanner library's camera manager (com.zbar.lib.camera.CameraManager), which
 * opens the device's back camera and hands its preview frames to the scanner's decode thread. There is
 * no camera here: the lens sees the picture named by the system property standin.camera.picture (a PNG
 * or JPEG path; it may change while the screen is open, as when the camera is pointed elsewhere). Each
 * frame is that picture scaled to the 640x480 preview and given as the back camera's sensor gives it:
 * in landscape (the upright picture turned a quarter to the left), NV21 with its luminance first. With
 * no picture named no frame comes.
 */
public final class CameraManager {

	public static final String PICTURE = "standin.camera.picture";
	private static CameraManager cameraManager;

	private final Point resolution = new Point(640, 480);
	private boolean open;
	private boolean previewing;
	private String framePath;
	private byte[] frame;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		open = true;
	}

	public void closeDriver() {
		previewing = false;
		open = false;
	}

	public void startPreview() {
		previewing = open;
	}

	public void stopPreview() {
		previewing = false;
	}

	/** The preview size in the sensor's (landscape) orientation. */
	public Point getCameraResolution() {
		return resolution;
	}

	/** Sends the next frame to the handler as message (arg1 width, arg2 height, obj the NV21 bytes). */
	public void requestPreviewFrame(Handler handler, int message) {
		String path = System.getProperty(PICTURE);
		if (!previewing || handler == null || path == null) {
			return;
		}
		if (!path.equals(framePath)) {
			Bitmap picture = null;
			try {
				FileInputStream in = new FileInputStream(path);
				picture = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
			}
			if (picture == null) {
				return;
			}
			frame = toFrame(Bitmap.createScaledBitmap(picture, resolution.y, resolution.x, true));
			framePath = path;
		}
		handler.obtainMessage(message, resolution.x, resolution.y, frame).sendToTarget();
	}

	private byte[] toFrame(Bitmap upright) {
		int width = resolution.x;
		int height = resolution.y;
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		int[] pixels = new int[upright.getWidth() * upright.getHeight()];
		upright.getPixels(pixels, 0, upright.getWidth(), 0, 0, upright.getWidth(), upright.getHeight());
		for (int py = 0; py < upright.getHeight(); py++) {
			for (int px = 0; px < upright.getWidth(); px++) {
				int c = pixels[py * upright.getWidth() + px];
				int luma = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
				// sensor row (width - 1 - px), column py: turned back a quarter right, it is (px, py) again
				nv21[py + (upright.getWidth() - 1 - px) * width] = (byte) luma;
			}
		}
		return nv21;
	}
}

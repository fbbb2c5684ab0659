/*
 * Stand-in for Umeng share's com.umeng.socialize.media.UMImage (no registry serves the Umeng
 * SDKs): an image to share. Sharing sends nothing, so it holds nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

	public UMImage(Context context, File file) {
	}

	public UMImage(Context context, int resourceId) {
	}
}

/*
 * Mutable holder for one local image that keeps its path both as a String and as a Uri. The two
 * are set separately, and nothing keeps them in step.
 */
package com.galsavio.domin;

import android.net.Uri;

/**
 * 本地账单图片
 */
public class Imagelist {

	private String name;
	private String imagePath;
	private Uri imagePathUri;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public Uri getImagePathUri() {
		return imagePathUri;
	}
	public void setImagePathUri(Uri imagePathUri) {
		this.imagePathUri = imagePathUri;
	}
}

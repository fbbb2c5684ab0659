package com.galsavio.domin;

/**
 * 处理后图片，filled by fastjson.
 */
public class ImageUrlsDeal {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}

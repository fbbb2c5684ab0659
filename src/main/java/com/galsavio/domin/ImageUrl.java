/*
 * Bean with a single imagePath property that fastjson sets through its setter; ImageUrlsDeal
 * inherits it.
 */
package com.galsavio.domin;

/**
 * 案卷图片，filled by fastjson.
 */
public class ImageUrl {

	private String imagePath;

	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}

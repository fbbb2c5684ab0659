package com.galsavio.domin;

import java.io.File;

/**
 * One photo or video tile. type: 0 网络图片, 1 拍照, 3/6 添加按钮, 5/7 视频 (thumbnail in
 * videoimagepath).
 */
public class Db_Photo {

	private File file;
	private String path;//本地路径或图片url
	private String name;//文件名
	private int type;
	private String videoimagepath;//视频缩略图路径

	public Db_Photo(File file, String path, String name, int type) {
		this.file = file;
		this.path = path;
		this.name = name;
		this.type = type;
	}
	public File getFile() {
		return file;
	}
	public String getPath() {
		return path;
	}
	public String getName() {
		return name;
	}
	public int getType() {
		return type;
	}
	public String getVideoimagepath() {
		return videoimagepath;
	}
	public void setVideoimagepath(String videoimagepath) {
		this.videoimagepath = videoimagepath;
	}
}

/*
 * Read-only entry of the news banner. Only id and imagepath have getters, so createtime and title
 * are stored but can't be read from outside.
 */
package com.galsavio.domin;

/**
 * 新闻顶部滚动图
 */
public class Db_NewsListTop {

	private String id;
	private String createtime;
	private String imagepath;
	private String title;

	public Db_NewsListTop(String id, String createtime, String imagepath, String title) {
		this.id = id;
		this.createtime = createtime;
		this.imagepath = imagepath;
		this.title = title;
	}
	public String getId() {
		return id;
	}
	public String getImagepath() {
		return imagepath;
	}
}

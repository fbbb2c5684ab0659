/*
 * Read-only news list row: the id, creation time, title and image url are set once in the
 * constructor and only read back through getters.
 */
package com.galsavio.domin;

/**
 * 新闻列表项。For the 环卫 lists imageurl holds the document url (fileurl).
 */
public class Db_NewsList {

	private String newsId;
	private String createTime;
	private String title;
	private String imageurl;

	/**
	 * The constructor does no checks, so a null argument is stored and later returned as given.
	 */
	public Db_NewsList(String newsId, String createTime, String title, String imageurl) {
		this.newsId = newsId;
		this.createTime = createTime;
		this.title = title;
		this.imageurl = imageurl;
	}
	public String getNewsId() {
		return newsId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getTitle() {
		return title;
	}
	public String getImageurl() {
		return imageurl;
	}
}

/*
 * Holds one event's record together: the event, its reply info, two image lists with their totals,
 * rescue entries and feedback entries. It is a plain holder with no logic, and every field starts
 * as null or 0 until its setter runs.
 */
package com.galsavio.domin;

import java.util.List;

public class Db_dossier {
	
	private EventList eventList;//事件
	private EventReplyinfo eventReplyinfo;//事件回复
	private List<ImageUrl> imageUrls;//图片url
	private List<ImageUrlsDeal> imageUrlsDeal;//图片处理
	/**
	 * The totals are separate fields and are not read from the lists, so nothing keeps them equal
	 * to imageUrlsDeal.size() or imageUrls.size(); callers set both.
	 */
	private int imageurlsDealsum;//处理图片总数
	private int imageurlssum;//图片总数
	private List<Rfo> rfo;//救助情况
	private List<Rinfo> rinfo;//反馈
	
	public EventList getEventList() {
		return eventList;
	}
	public void setEventList(EventList eventList) {
		this.eventList = eventList;
	}
	public EventReplyinfo getEventReplyinfo() {
		return eventReplyinfo;
	}
	public void setEventReplyinfo(EventReplyinfo eventReplyinfo) {
		this.eventReplyinfo = eventReplyinfo;
	}
	public List<ImageUrl> getImageUrls() {
		return imageUrls;
	}
	public void setImageUrls(List<ImageUrl> imageUrls) {
		this.imageUrls = imageUrls;
	}
	public List<ImageUrlsDeal> getImageUrlsDeal() {
		return imageUrlsDeal;
	}
	public void setImageUrlsDeal(List<ImageUrlsDeal> imageUrlsDeal) {
		this.imageUrlsDeal = imageUrlsDeal;
	}
	public int getImageurlsDealsum() {
		return imageurlsDealsum;
	}
	public void setImageurlsDealsum(int imageurlsDealsum) {
		this.imageurlsDealsum = imageurlsDealsum;
	}
	public int getImageurlssum() {
		return imageurlssum;
	}
	public void setImageurlssum(int imageurlssum) {
		this.imageurlssum = imageurlssum;
	}
	public List<Rfo> getRfo() {
		return rfo;
	}
	public void setRfo(List<Rfo> rfo) {
		this.rfo = rfo;
	}
	public List<Rinfo> getRinfo() {
		return rinfo;
	}
	public void setRinfo(List<Rinfo> rinfo) {
		this.rinfo = rinfo;
	}
	
	

}

/*
 * Read-only row of the lighting case list, filled once through the constructor and read through
 * getters. Every field is a plain String, including the filing time, so no date parsing happens
 * here.
 */
package com.galsavio.domin;

/**
 * 照明案卷列表项
 */
public class Db_lightList {

	private String id;//案卷编号
	private String lightType;//类型
	private String deviceID;//设备编号
	private String imageUrl;
	private String eventTime;//立案时间

	public Db_lightList(String id, String lightType, String deviceID, String imageUrl, String eventTime) {
		this.id = id;
		this.lightType = lightType;
		this.deviceID = deviceID;
		this.imageUrl = imageUrl;
		this.eventTime = eventTime;
	}
	public String getId() {
		return id;
	}
	public String getLightType() {
		return lightType;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getEventTime() {
		return eventTime;
	}
}

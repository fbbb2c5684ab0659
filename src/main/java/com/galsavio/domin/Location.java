/*
 * Mutable map point with an address, latitude and longitude. Coordinates that are never set read
 * as 0.0, the default for double fields.
 */
package com.galsavio.domin;

/**
 * 导航起点或终点
 */
public class Location {

	private String address;
	private double lat;//纬度
	private double lng;//经度

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
}

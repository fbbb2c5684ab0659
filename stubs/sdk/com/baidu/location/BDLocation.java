/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocation (no registry serves that
 * SDK): one fix as LocationClient makes it from the device. Only the members the app reads.
 * What the device does not tell (city code, location description, indoor state, GPS accuracy
 * status, operator) stays empty: null or 0.
 */
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {

	/** Result codes of getLocType(), the values the app's callers test. */
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int locType;
	/** A failed fix keeps Double.MIN_VALUE (4.9E-324), the "no point" value the callers check. */
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	long time;
	float radius;
	float speed;
	float direction;
	double altitude;
	boolean hasAltitude;
	int satelliteNumber;
	String country;
	String city;
	String district;
	String street;
	String addrStr;
	List<Poi> poiList = new ArrayList<Poi>();

	BDLocation() {
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Time of the fix, "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** km/h. */
	public float getSpeed() {
		return speed;
	}

	/** Bearing in degrees. */
	public float getDirection() {
		return direction;
	}

	public boolean hasAltitude() {
		return hasAltitude;
	}

	/** Metres. */
	public double getAltitude() {
		return altitude;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public String getCountry() {
		return country;
	}

	public String getCityCode() {
		return null;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public List<Poi> getPoiList() {
		return poiList;
	}

	public String getLocationDescribe() {
		return null;
	}

	public int getUserIndoorState() {
		return 0;
	}

	public int getGpsAccuracyStatus() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}
}

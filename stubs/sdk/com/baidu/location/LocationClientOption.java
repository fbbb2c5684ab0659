/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClientOption (no registry serves
 * that SDK): the settings LocationClient reads, with only what the app's LocationService sets.
 */
package com.baidu.location;

public class LocationClientOption {

	/** Hi_Accuracy: the newer of the GPS and network fixes; Battery_Saving: the network fix only. */
	public enum LocationMode {
		Hi_Accuracy, Battery_Saving
	}

	private LocationMode locationMode = LocationMode.Hi_Accuracy;
	private boolean needAddress;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/** Whether a fix carries its address parts (country, city, district, street, address, poi). */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	LocationMode getLocationMode() {
		return locationMode;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}

/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.LocationClient (no registry serves that
 * SDK). It locates with the device: Android's LocationManager, last known GPS or network location
 * (a Robolectric run sets it through ShadowLocationManager). Address parts come from Android's
 * Geocoder; where that gives no address, from these system properties, each optional:
 *   standin.location.country, standin.location.city, standin.location.district,
 *   standin.location.street, standin.location.address (the full address line).
 * The device knows no points of interest: the poi list is standin.location.poi, names separated by
 * ';'. With no fix at all, the listeners get a BDLocation of type TypeCriteriaException (62) whose
 * coordinates are Double.MIN_VALUE. Fixes reach the listeners on the main thread: one after start(),
 * one after each requestLocation(), none after stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			// A listener may unregister itself while it is told
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	public void requestLocation() {
		if (started) {
			handler.post(deliver);
		}
	}

	private BDLocation locate() {
		BDLocation location = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = null, network = null;
		try {
			if (option.getLocationMode() == LocationClientOption.LocationMode.Hi_Accuracy) {
				gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// No location permission: no fix
		}
		Location fix;
		if (gps != null && (network == null || gps.getTime() >= network.getTime())) {
			fix = gps;
			location.locType = BDLocation.TypeGpsLocation;
		} else if (network != null) {
			fix = network;
			location.locType = BDLocation.TypeNetWorkLocation;
		} else {
			location.locType = BDLocation.TypeCriteriaException;
			location.time = System.currentTimeMillis();
			return location;
		}
		location.latitude = fix.getLatitude();
		location.longitude = fix.getLongitude();
		location.time = fix.getTime();
		location.radius = fix.getAccuracy();
		location.speed = fix.getSpeed() * 3.6f;
		location.direction = fix.getBearing();
		location.hasAltitude = fix.hasAltitude();
		location.altitude = fix.getAltitude();
		if (fix.getExtras() != null) {
			location.satelliteNumber = fix.getExtras().getInt("satellites");
		}
		if (option.isNeedAddress()) {
			setAddress(location);
		}
		return location;
	}

	private void setAddress(BDLocation location) {
		Address address = null;
		if (Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(
						location.latitude, location.longitude, 1);
				if (found != null && !found.isEmpty()) {
					address = found.get(0);
				}
			} catch (Exception e) {
				// No geocoder answer: the settings below
			}
		}
		if (address != null) {
			location.country = address.getCountryName();
			location.city = address.getLocality();
			location.district = address.getSubLocality();
			location.street = address.getThoroughfare();
			if (address.getMaxAddressLineIndex() >= 0) {
				location.addrStr = address.getAddressLine(0);
			}
		} else {
			location.country = System.getProperty("standin.location.country");
			location.city = System.getProperty("standin.location.city");
			location.district = System.getProperty("standin.location.district");
			location.street = System.getProperty("standin.location.street");
			location.addrStr = System.getProperty("standin.location.address");
		}
		String pois = System.getProperty("standin.location.poi");
		if (pois != null) {
			for (String name : pois.split(";")) {
				if (name.trim().length() > 0) {
					location.poiList.add(new Poi(name.trim()));
				}
			}
		}
	}
}

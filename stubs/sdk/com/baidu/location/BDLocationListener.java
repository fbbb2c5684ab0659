/*
 * Stand-in for the Baidu Location SDK's com.baidu.location.BDLocationListener (no registry serves
 * that SDK). Written from its callers: they implement both methods.
 */
package com.baidu.location;

public interface BDLocationListener {

	/** A fix (or a failed one, see BDLocation.getLocType()) from LocationClient, on the main thread. */
	void onReceiveLocation(BDLocation location);

	/** Never called by the stand-in: it has no hotspot detection. */
	void onConnectHotSpotMessage(String message, int state);
}

// Stand-in for the Baidu location SDK's BDLocation, made from an Android Location.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location location;

	public BDLocation(Location location) {
		this.location = location;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}

	/** No address lookup here, so the city is unknown. */
	public String getCity() {
		return null;
	}
}

// Stand-in for the Baidu map SDK's MyLocationConfiguration: keeps what it is given.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final Object customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Object customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}

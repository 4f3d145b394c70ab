// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and my-location data; a new
// target is reported to the OnMapStatusChangeListener at once.
package com.baidu.mapapi.map;

public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private MapStatus status = new MapStatus(null, 12f);
	private OnMapStatusChangeListener listener;
	private boolean myLocationEnabled;
	private MyLocationConfiguration locationConfiguration;
	private MyLocationData locationData;

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus old = status;
		status = update.status != null ? update.status : new MapStatus(update.target, old.zoom);
		// Only a changed centre is reported here, with all three callbacks at once; Baidu also
		// reports zoom changes.
		if (listener != null && (old.target == null || old.target.latitude != status.target.latitude
				|| old.target.longitude != status.target.longitude)) {
			listener.onMapStatusChangeStart(status);
			listener.onMapStatusChange(status);
			listener.onMapStatusChangeFinish(status);
		}
	}

	/**
	 * No animation in this stub: the status changes at once.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public MyLocationConfiguration getLocationConfigeration() {
		return locationConfiguration;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	/** No overlays are kept, so there is nothing to clear. */
	public void clear() {
	}
}

// Stand-in for the Baidu search SDK's GeoCoder: answers from the places in places.txt beside this
// class (name, address, city, latitude, longitude, tab-separated), on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
	private final List<PoiInfo> places = new ArrayList<PoiInfo>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					GeoCoder.class.getResourceAsStream("places.txt"), "UTF-8"));
			String line;
			while ((line = in.readLine()) != null) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				PoiInfo p = new PoiInfo();
				p.name = f[0];
				p.address = f[1];
				p.city = f[2];
				p.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				places.add(p);
			}
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/** The first place whose name or address holds the text, else error RESULT_NOT_FOUND. */
	public void geocode(GeoCodeOption option) {
		final GeoCodeResult r = new GeoCodeResult();
		r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		for (PoiInfo p : places) {
			if (p.name.contains(option.address) || p.address.contains(option.address)) {
				r.error = SearchResult.ERRORNO.NO_ERROR;
				r.location = p.location;
				r.address = p.address;
				break;
			}
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetGeoCodeResult(r);
				}
			}
		});
	}

	/** All places, nearest the point first; the address is the nearest one's. */
	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng pt = option.location;
		final ReverseGeoCodeResult r = new ReverseGeoCodeResult();
		r.location = pt;
		r.poiList = new ArrayList<PoiInfo>(places);
		Collections.sort(r.poiList, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(a.location, pt), distance(b.location, pt));
			}
		});
		r.address = r.poiList.get(0).address;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(r);
				}
			}
		});
	}

	private static double distance(LatLng a, LatLng b) {
		double dLat = a.latitude - b.latitude;
		double dLng = (a.longitude - b.longitude) * Math.cos(Math.toRadians(a.latitude));
		return dLat * dLat + dLng * dLng;
	}

	/** Results still pending after this are dropped. */
	public void destroy() {
		listener = null;
	}
}

/*
 * Lets the user pick a place on a map and returns it to the calling activity as an address plus a
 * "lat,lng" string under result code 6. Once location permission is granted, initMap starts
 * periodic location updates, centres the map on an optional "location" extra, and reverse-geocodes
 * the map centre each time the user stops panning. Each successful reverse geocode refills mList
 * with nearby points of interest shown by MapAdapter; tapping one returns it and also posts its
 * coordinates, with the token, encrypted to the server. The fields latitude, longitude and address
 * are shared by the listeners and the buttons, so the last completed pan or geocode decides what
 * btnSure returns.
 */
package com.hz.velrino;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.hz.DBUtils.SPUtils;
import com.hz.utils.AESOperator;
import com.user.model.AdressInfo;
import com.velrino.hz.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own geocoder listener: forward results from searchButtonProcess and reverse results
 * from panning, locating and the first fix all arrive in the two onGet methods below.
 */
public class BaiduMapActivity extends Activity implements OnGetGeoCoderResultListener {

	// 定位相关
	public LocationClient mLocationClient = null;
	/**
	 * Created with the activity but registered only in initMap, so it receives fixes only after
	 * permission is granted.
	 */
	BDLocationListener myListener = new MyLocationListener();
	private MyLocationConfiguration.LocationMode mCurrentMode;

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private GeoCoder mSearch = null; // 搜索模块
	private MapAdapter mapAdapter;

	/**
	 * Points of interest from the latest successful reverse geocode, replaced as a whole each time
	 * before notifyDataSetChanged; the adapter and the item click both index it by position.
	 */
	private List<PoiInfo> mList = new ArrayList<PoiInfo>();

	/**
	 * Lets only the first fix move and zoom the map; later periodic fixes just update the
	 * my-location data.
	 */
	boolean isFirstLoc = true; // 是否首次定位

	/**
	 * Raw "location" extra, read as "lat,lng"; an empty string means no preset point, and several
	 * branches check its length to decide whether the preset point wins over a geocoder's
	 * location.
	 */
	private String loc;
	/**
	 * Currently selected point: set from loc, then from the map centre after every pan, and read
	 * by btnSure.
	 */
	private double latitude;
	private double longitude;
	private String address;
	private BDLocation currentlocation;

	private String city;// 当前位置的城市
	/**
	 * Both flags are only ever set to true, so after the first search or locate tap the geocoder's
	 * own location is used for the rest of this activity's life.
	 */
	boolean isSearch;// 是否在搜索状态
	boolean isLocation;// 是否显示用户当前位置

	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidu_map);

		// Kept for the store update request sent when a list item is tapped.
		token = (String) SPUtils.get(BaiduMapActivity.this, "token", "String");

		ImageView back = (ImageView) findViewById(R.id.img_map_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Map setup needs both location permissions; without them the map, client and geocoder
		// stay null, which is why the buttons and lifecycle methods null-check mSearch or
		// mMapView.
		if (ContextCompat.checkSelfPermission(BaiduMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(BaiduMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			initMap();
			mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
		} else {// 请求定位权限
			// Request code 0 is the one matched in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(BaiduMapActivity.this,
					new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 0){
			// On grant this repeats the onCreate setup; on denial mSearch stays null, so every
			// button returns early.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initMap();
				mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
				mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, null));
			}else {
				Toast.makeText(BaiduMapActivity.this,"访问被拒绝！",Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initMap() {
		// Read first because the block below, the first-fix handler and both geocode callbacks
		// compare its length.
		loc = getIntent().getStringExtra("location");
		initListview();
		mMapView = (MapView) findViewById(R.id.bmapView);

		// 去掉默认自带缩放控件
		mMapView.showZoomControls(false);

		// 得到mBaiduMap对象
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocationClient = new LocationClient(this.getApplicationContext());

		// Options are applied before registering the listener and calling start, so the client
		// starts with them.
		initLocation();
		// 注册监听函数
		mLocationClient.registerLocationListener(myListener);
		// 启动定位
		mLocationClient.start();

		// Example: "30.25,120.16" splits into latitude 30.25 and longitude 120.16, and the map
		// centres there before any fix arrives; a value without a comma throws on split[1].
		if (loc.length() > 0) {
			String[] split = loc.split(",");
			latitude = Double.valueOf(split[0]);
			longitude = Double.valueOf(split[1]);
			mBaiduMap.setMapStatus(MapStatusUpdateFactory
					.newLatLng(new LatLng(latitude, longitude)));
		}
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		// Routes both forward and reverse geocode results to this activity's callbacks.
		mSearch.setOnGetGeoCodeResultListener(this);

		// 地图初始化
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// The settled centre becomes the selection, and its reverse geocode refreshes
				// address and the point list.
				LatLng ptCenter = mBaiduMap.getMapStatus().target;// 获取地图中心点
				latitude = ptCenter.latitude;
				longitude = ptCenter.longitude;
				mSearch.reverseGeoCode(
						new ReverseGeoCodeOption().location(ptCenter));
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});

	}

	private void initListview() {
		ListView mapListview = (ListView) findViewById(R.id.listview_map);
		mapAdapter = new MapAdapter();
		mapListview.setAdapter(mapAdapter);
		mapListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Position indexes mList directly, matching the rows MapAdapter draws.
				PoiInfo poiInfo = mList.get(position);

				LatLng location = poiInfo.location;
				double latitude = location.latitude;
				double longitude = location.longitude;

				AdressInfo adressInfo = new AdressInfo(
						poiInfo.name, poiInfo.address, latitude, longitude);

				// Returns the same two extras and result code 6 as btnSure, but with AdressInfo's
				// text for the tapped point.
				String adress = adressInfo.getAdress();
				Intent intent = new Intent();
				intent.putExtra("address", adress);
				intent.putExtra("LatLng", latitude + "," + longitude);
				setResult(6, intent);


				// The JSON holding the token and "lat,lng" is encrypted as one string and sent as
				// the request body.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("token", token);
				jsonObject.put("location", latitude + "," + longitude);
				String string = jsonObject.toJSONString();
				String encrypt = AESOperator.getInstance().encrypt(string);

				// The request runs asynchronously and its response is ignored; finish runs right
				// after, so only the failure toast can still appear.
				OkHttpUtils
						.postString()
						.url("https://api.merchant.example/api/store/update")
						.content(encrypt)
						.build()
						.execute(new StringCallback() {
							@Override
							public void onError(Call call, Exception e, int id) {
								Toast.makeText(BaiduMapActivity.this, "网络环境差，请检查一下网络", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onResponse(String response, int id) {
							}
						});


				finish();
			}
		});
	}

	/**
	 * 对地图搜索关键字进行搜索
	 */
	public void searchButtonProcess(View v) {
		// Without location access there is no map to search on.
		if (mSearch == null) {
			return;
		}
		isSearch = true;
		// Geo搜索
		EditText searchkey = (EditText) findViewById(R.id.searchkey);
		// Geocodes the typed text within city, which stays null until the first location fix; the
		// result lands in onGetGeoCodeResult.
		mSearch.geocode(new GeoCodeOption().city(
				city).address(searchkey.getText().toString()));

	}

	/**
	 * 确定定位地址
	 */
	public void btnSure(View v) {
		// Without location access no place has been chosen.
		if (mSearch == null) {
			return;
		}
		// The reverse geocode started here completes after finish, so the extras carry the address
		// stored by the last completed reverse geocode.
		LatLng ptCenter = new LatLng(latitude, longitude);
		mSearch.reverseGeoCode(
				new ReverseGeoCodeOption().location(ptCenter));

		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.putExtra("LatLng", latitude + "," + longitude);
		setResult(6, intent);

		finish();
	}

	/**
	 * 获取当前定位
	 */
	public void Tolocation(View v) {
		// Once isLocation is set, reverse-geocode results centre the map on their own location,
		// even when a "location" extra was given. Before a location fix there is nothing to show.
		if (mSearch == null || currentlocation == null) {
			return;
		}
		isLocation = true;
		// 获取当前定位地址
		LatLng currentPosition = new LatLng(
				currentlocation.getLatitude(),
				currentlocation.getLongitude());

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(currentPosition));
		mSearch.reverseGeoCode(
				new ReverseGeoCodeOption().location(currentPosition));
	}

	/**
	 * 定位
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS on, bd09ll coordinates matching the map's, a fix every 1000
		// ms, and address, description and nearby points of interest requested in each result.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);
		// 返回周边的POI信息
		option.setIsNeedLocationPoiList(true);
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		// 不开启模拟gps数据
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 得到当前定位
			currentlocation = location;

			// 地图已销毁或无定位结果时返回
			if (location == null || mMapView == null) {
				return;
			}

			city = location.getCity();

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);


			// With a preset loc the first fix does not move the map to the device position; it
			// still zooms to 19 and triggers the first reverse geocode that fills the list.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng currentPosition = new LatLng(location.getLatitude(),
						location.getLongitude());
				if (loc.length() > 0) {
					currentPosition = new LatLng(latitude, longitude);
				}
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(currentPosition).zoom(19.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				mSearch.reverseGeoCode(
						new ReverseGeoCodeOption().location(currentPosition));
			}

		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// Overlays are cleared even when the search then fails.
		mBaiduMap.clear();
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}

		LatLng location = null;

		// Example: with loc "30.25,120.16" and no search yet, the map stays on the preset point;
		// once isSearch is true the geocoded location is used.
		if (isSearch) {
			location = result.getLocation();
		} else {
			if (loc.length() > 0) {
				location = new LatLng(latitude, longitude);
			} else {
				location = result.getLocation();
			}
		}

		MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLng(location);

		mBaiduMap.setMapStatus(mapStatus);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(BaiduMapActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Stored for btnSure before the list is refreshed.
		address = result.getAddress();

		mBaiduMap.clear();

		List<PoiInfo> list = result.getPoiList();
		mList.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				mList.add(list.get(i));
			}
		}
		mapAdapter.notifyDataSetChanged();

		LatLng location = null;
		// Without isLocation and with a preset loc, the map is set to latitude/longitude, which a
		// pan has already updated to the new centre, so panning still moves the selection.
		if (isLocation) {
			location = result.getLocation();
		} else {
			if (loc.length() > 0) {
				location = new LatLng(latitude, longitude);
			} else {
				location = result.getLocation();
			}
		}

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 未授权时地图未初始化
		if (mMapView == null) {
			return;
		}
		// Runs only when initMap ran; setting mMapView to null also makes any late location
		// callback return early.
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mSearch.destroy();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onResume();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	/**
	 * getItem and getItemId return null and 0, so the click listener reads mList by position
	 * instead.
	 */
	class MapAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows take their ViewHolder from the tag instead of looking up the text
			// views again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_bdmap_listitem, null);
				viewHolder = new ViewHolder();
				viewHolder.adName = (TextView) convertView
						.findViewById(R.id.tv_adName);
				viewHolder.tvAdress = (TextView) convertView
						.findViewById(R.id.tv_detailadress);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			PoiInfo poiInfo = mList.get(position);

			viewHolder.adName.setText(poiInfo.name);
			viewHolder.tvAdress.setText(poiInfo.address);

			return convertView;
		}

	}

	class ViewHolder {
		TextView adName;
		TextView tvAdress;
	}
}

/*
 * Shows a service's position on an AMap 2D map and centres the map on the user's own position.
 * onCreate forwards the saved state to the MapView, places the service marker from the
 * SHOP_LNG/SHOP_LAT extras, and then asks the location proxy for updates. The first non-null fix
 * stops and releases the proxy, drops a current-location marker and moves the camera there at zoom
 * 16. The MapView's resume, pause, save and destroy calls are forwarded from the matching activity
 * callbacks. onPause also releases the proxy if no fix has come in yet.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;

public class ServiceMapLocationActivity extends ZhiyueActivity implements
		AMap.InfoWindowAdapter, AMapLocationListener {
	private MapView mapView;
	private AMap aMap;

	/**
	 * Intent extra keys; start() writes only the name and coordinates, never READ_ONLY.
	 */
	private static final String SHOP_NAME = "SHOP_NAME";
	private static final String SHOP_LNG = "SHOP_LNG";
	private static final String SHOP_LAT = "SHOP_LAT";
	private static final String READ_ONLY = "READ_ONLY";

	private double lng;
	private double lat;
	private Marker currentServiceMarker;
	private LocationManagerProxy mLocationManagerProxy;
	private BitmapDescriptor currentLocationBitmap;

	public static void start(Activity ac, String shopName, double lng,
			double lat) {
		Intent intent = new Intent(ac, ServiceMapLocationActivity.class);
		intent.putExtra(SHOP_NAME, shopName);
		intent.putExtra(SHOP_LNG, lng);
		intent.putExtra(SHOP_LAT, lat);
		ac.startActivity(intent);
	}

	public static String getShopName(Intent intent) {
		return intent.getStringExtra(SHOP_NAME);
	}

	public static double getShopLng(Intent intent) {
		// A missing coordinate reads as 0, which puts the service marker at latitude 0 or
		// longitude 0.
		return intent.getDoubleExtra(SHOP_LNG, 0);
	}

	public static double getShopLat(Intent intent) {
		return intent.getDoubleExtra(SHOP_LAT, 0);
	}

	/**
	 * Defaults to true, so an activity opened through start() is always read-only.
	 */
	public static boolean isReadOnly(Intent intent) {
		return intent.getBooleanExtra(READ_ONLY, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_map_location);

		new MenuSetter(getActivity()).initSlidingMenu(0);

		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap() is called in
		// setUpMap.
		mapView.onCreate(savedInstanceState);
		// The map and the current-location icon must exist before location updates start, because
		// the location callback uses both.
		setUpMap();
		initMapView();

		// In read-only mode the header shows the detail title and the confirm action is hidden.
		if (isReadOnly(getIntent())) {
			((TextView) findViewById(R.id.text_header_title))
					.setText(R.string.shop_map_detail);
			findViewById(R.id.text_confirm).setVisibility(View.GONE);
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// getMap() is fetched only once; later calls reuse the same AMap.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setMyLocationButtonEnabled(false);
		uiSettings.setScaleControlsEnabled(true);

		// Both adapter methods return null, so markers get no custom info-window view from this
		// class.
		aMap.setInfoWindowAdapter(this);

		lng = getShopLng(getIntent());
		lat = getShopLat(getIntent());
		currentLocationBitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.iv_current_location);
		setShopLocation();
	}

	/**
	 * 设置商店位置
	 */
	private void setShopLocation() {
		// The first call creates the marker and opens its info window; later calls only move it,
		// and only when the page is not read-only.
		if (currentServiceMarker == null) {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(lat, lng));
			markerOption.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.iv_location_service));
			currentServiceMarker = aMap.addMarker(markerOption);
			currentServiceMarker.showInfoWindow();
		} else if (!isReadOnly(getIntent())) {
			currentServiceMarker.setPosition(new LatLng(lat, lng));
		}
	}

	/**
	 * 开始定位
	 */
	private void initMapView() {
		// 初始化高德定位服务amap
		mLocationManagerProxy = LocationManagerProxy
				.getInstance(getActivity());
		// Asks the "lbs" provider for updates at most every 2000 ms or 10 m of movement; fixes
		// arrive in onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationUpdates(
				"lbs", 2000, 10, this);
	}

	/**
	 * 在当前位置标点
	 */
	private void addMyMarker(double lng, double lat) {
		// A zero latitude or longitude counts as no fix, so for example lat 30.5 with lng 0 adds
		// no marker.
		if (lat == 0 || lng == 0) {
			return;
		}

		try {
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(new LatLng(lat, lng));
			markerOption.title("");
			markerOption.icon(currentLocationBitmap);
			aMap.addMarker(markerOption);
		} catch (Exception e) {
		}
	}

	/**
	 * These android.location callbacks come from the listener interface and are left empty; AMap
	 * fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 显示定位
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			double dShopLng = aLocation.getLongitude();
			double dShopLat = aLocation.getLatitude();
			// Updates are removed and the proxy destroyed on the first fix, so only one marker is
			// ever added. Nulling the field stops onPause from releasing it a second time.
			if (mLocationManagerProxy != null) {
				mLocationManagerProxy.removeUpdates(this);
				mLocationManagerProxy.destory();
			}
			mLocationManagerProxy = null;
			addMyMarker(dShopLng, dShopLat);
			// The camera follows the user's own fix, not the service marker, and is then zoomed to
			// level 16.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(dShopLat, dShopLng)));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		// Stops location updates on pause. Nothing restarts them in onResume, so no fix arrives
		// after the first pause.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the MapView keep its state across recreation; onCreate hands that state back to it.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
}

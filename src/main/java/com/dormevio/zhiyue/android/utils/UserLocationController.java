/*
 * Drives the location attached to a post using the AMap location proxy. loadGps sets loading,
 * reports a placeholder and requests network-provider updates; each fix then stores the user
 * location on the application and sends display text plus a "longitude,latitude" string to the
 * receiver. unloadGps stops updates and reports no location, and destory releases the proxy.
 * Because loading is cleared on every stop path, fixes arriving afterwards are ignored.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;

/**
 * 发帖时附带位置：打开后定位，把位置文字和“经度,纬度”交给接收者
 */
public class UserLocationController {

	public interface NewLocationReceiver {
		/**
		 * 显示的位置文字，active表示是否附带位置
		 */
		void onNewLocation(String location, boolean active);

		/**
		 * 附带的位置（“经度,纬度”），不附带时为空串
		 */
		void onGpsInfo(String info);
	}

	/**
	 * Passed as the minimum time in milliseconds and minimum distance in meters between updates.
	 */
	static final long MIN_TIME = 10 * 1000L;
	static final float MIN_DISTANCE = 50f;

	final Activity activity;
	final SystemManagers systemManagers;
	final NewLocationReceiver receiver;
	LocationManagerProxy locationManager;
	/**
	 * Set by loadGps and cleared by every stop path; the listener drops fixes while it is false.
	 */
	boolean loading = false;

	final AMapLocationListener listener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (!loading || location == null) {
				return;
			}
			ZhiyueApplication.setUserLocation(location);
			String lngLat = location.getLongitude() + "," + location.getLatitude();
			// Display text falls back from the address to city plus district with nulls as empty,
			// then to the coordinate pair, e.g. no address, city "A" and a null district shows
			// "A".
			String text = location.getAddress();
			if (StringUtils.isBlank(text)) {
				String city = location.getCity() == null ? "" : location.getCity();
				String district = location.getDistrict() == null ? "" : location.getDistrict();
				text = StringUtils.isBlank(city + district) ? lngLat : city + district;
			}
			receiver.onNewLocation(text, true);
			receiver.onGpsInfo(lngLat);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				// Platform Location fixes are wrapped and handled by the same path.
				onLocationChanged(new AMapLocation(location));
			}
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
	};

	public UserLocationController(Activity activity, SystemManagers systemManagers, NewLocationReceiver receiver) {
		this.activity = activity;
		this.systemManagers = systemManagers;
		this.receiver = receiver;
	}

	/**
	 * 开始定位并附带位置
	 */
	public void loadGps() {
		loading = true;
		receiver.onNewLocation("正在定位...", true);
		// The proxy is created once and reused across loadGps calls until destory clears it.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(activity);
			locationManager.setGpsEnable(true);
		}
		// Without the network provider the controller reports failure, sends an empty location and
		// requests no updates.
		if (!locationManager.isProviderEnabled(LocationProviderProxy.AMapNetwork)) {
			loading = false;
			receiver.onNewLocation("无法定位，请打开定位服务", false);
			receiver.onGpsInfo("");
			return;
		}
		locationManager.requestLocationUpdates(LocationProviderProxy.AMapNetwork, MIN_TIME, MIN_DISTANCE, listener);
	}

	/**
	 * 停止定位，不附带位置
	 */
	public void unloadGps() {
		loading = false;
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		receiver.onNewLocation("显示位置", false);
		receiver.onGpsInfo("");
	}

	/**
	 * Clearing the field makes the next loadGps obtain a new proxy instance.
	 */
	public void destory() {
		loading = false;
		if (locationManager != null) {
			locationManager.destory();
			locationManager = null;
		}
	}
}

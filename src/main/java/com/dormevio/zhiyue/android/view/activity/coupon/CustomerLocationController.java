/*
 * Tracks the customer's position with the AMap location API. startLocation checks the "lbs"
 * provider and, when it is on, subscribes this object to updates. onLocationChanged keeps the
 * latest fix, stores it on ZhiyueApplication and hands it to at most one waiting Callback.
 * getLocation answers at once from a cached fix, reports onNotEnable when locating is off, or else
 * parks the callback until the next fix. destory unsubscribes and releases the proxy.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * 领取限定地区的优惠券时取顾客的位置: 页面打开时就开始定位, 领取时取最近一次的位置,
 * 还没有定位到时等到定位成功再回调。
 */
public class CustomerLocationController implements AMapLocationListener {

	public interface Callback {
		/** 定位服务不可用 */
		void onNotEnable();

		void onGetLocation(AMapLocation location);

		/** 开始等待定位 */
		void beginLocationUpdate();
	}

	/**
	 * Passed to requestLocationUpdates as the minimum time in ms and distance in metres between
	 * updates.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private static final float MIN_DISTANCE = 10;

	private final Context context;
	private LocationManagerProxy locationManager;
	private AMapLocation lastLocation;
	private Callback callback;
	private boolean enable = false;

	public CustomerLocationController(Context context) {
		this.context = context;
	}

	public void startLocation() {
		// A non-null manager means updates are already running, so repeated calls do nothing.
		if (locationManager != null) {
			return;
		}
		LocationManagerProxy lm = LocationManagerProxy.getInstance(context);
		lm.setGpsEnable(true);
		try {
			// An exception from the provider check counts as disabled.
			enable = lm.isProviderEnabled("lbs");
		} catch (Exception ignore) {
			enable = false;
		}
		if (!enable) {
			// With locating off, the proxy is released and locationManager stays null, so a later
			// getLocation tries again.
			lm.destory();
			return;
		}
		locationManager = lm;
		locationManager.requestLocationUpdates("lbs", MIN_TIME, MIN_DISTANCE, this);
	}

	/**
	 * 已有位置时立即回调, 否则等下一次定位结果
	 */
	public void getLocation(Callback callback) {
		if (lastLocation != null) {
			callback.onGetLocation(lastLocation);
			return;
		}
		// Starts locating on demand if the page did not. startLocation sets enable before it is
		// read just below.
		if (locationManager == null) {
			startLocation();
		}
		if (!enable) {
			callback.onNotEnable();
			return;
		}
		// Only one callback waits at a time. A second call replaces the first, which then hears
		// nothing.
		this.callback = callback;
		callback.beginLocationUpdate();
	}

	/**
	 * 不再等待定位结果, 定位本身继续
	 */
	public void cancelGetLocation() {
		callback = null;
	}

	public void destory() {
		callback = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location == null)
			return;
		lastLocation = location;
		ZhiyueApplication.setUserLocation(location);
		if (callback != null) {
			// The field is cleared before the call, so the callback is answered once and any
			// callback it registers is not wiped.
			Callback current = callback;
			callback = null;
			current.onGetLocation(location);
		}
	}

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
}

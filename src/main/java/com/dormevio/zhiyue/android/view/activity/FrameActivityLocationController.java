/*
 * Requests location updates while its screen is visible and stops them when it leaves. Each
 * location is kept locally, stored in ZhiyueModel and passed to the optional callback. start and
 * stop can be called repeatedly; locationManager is non-null only while updates are requested.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * 界面的定位：界面可见时请求定位更新，离开时停止；每次定位结果都记入 ZhiyueModel。
 */
public class FrameActivityLocationController implements AMapLocationListener {

	public interface Callback {
		/** 定位服务不可用 */
		void onNotEnable();

		void onGetLocation(AMapLocation aMapLocation);

		/** 开始请求定位 */
		void beginLocationUpdate();
	}

	/**
	 * Updates are requested at most every 10 seconds and 10 meters.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private static final float MIN_DISTANCE = 10;

	private final Activity activity;
	private final Callback callback;
	private LocationManagerProxy locationManager;
	private AMapLocation location;

	public FrameActivityLocationController(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void start() {
		// Already running: a second start does nothing.
		if (locationManager != null) {
			return;
		}
		LocationManagerProxy lm = LocationManagerProxy.getInstance(activity);
		lm.setGpsEnable(true);
		boolean enable = false;
		try {
			// A failing check counts as disabled.
			enable = lm.isProviderEnabled("lbs");
		} catch (Exception ignore) {
		}
		if (!enable) {
			// The manager is released and locationManager stays null, so a later start tries
			// again.
			lm.destory();
			if (callback != null) {
				callback.onNotEnable();
			}
			return;
		}
		locationManager = lm;
		if (callback != null) {
			// The callback hears that updates are starting before the request is made.
			callback.beginLocationUpdate();
		}
		locationManager.requestLocationUpdates("lbs", MIN_TIME, MIN_DISTANCE, this);
	}

	public void stop() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			// Setting the field to null after releasing lets start create a fresh manager next
			// time.
			locationManager.destory();
			locationManager = null;
		}
	}

	/**
	 * 本界面最近一次定位，没有时取全局最近一次定位
	 */
	public AMapLocation getLocation() {
		// The last fix is kept after stop, so it survives pauses.
		if (location != null) {
			return location;
		}
		return ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Null results are ignored and do not replace the stored location.
		if (aMapLocation == null) {
			return;
		}
		location = aMapLocation;
		((ZhiyueApplication) activity.getApplication()).getZhiyueModel().setLocation(aMapLocation);
		if (callback != null) {
			callback.onGetLocation(aMapLocation);
		}
	}

	/**
	 * Only AMapLocation results are used; the plain Android callbacks here do nothing.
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
}

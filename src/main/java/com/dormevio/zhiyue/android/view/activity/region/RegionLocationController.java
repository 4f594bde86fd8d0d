/*
 * Asks the AMap location manager for updates from the "lbs" provider. Each non-null fix is kept
 * and stored as the app-wide user location, and it is handed once to the callback given to
 * getLocation. startLocation must run first: until it finds the provider enabled, enable stays
 * false and getLocation reports onNotEnable. After one delivery, updates stop but the fix stays
 * cached, so a later getLocation gets it at once. destory releases the manager and drops the
 * callback.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * Finds the user's position once, for choosing a region near it.
 */
public class RegionLocationController implements AMapLocationListener {

	public interface Callback {
		/** 定位服务不可用 */
		void onNotEnable();

		/** 开始定位 */
		void beginLocationUpdate();

		void onGetLocation(AMapLocation location);
	}

	/**
	 * Minimum time and distance between updates, passed to requestLocationUpdates; 10 * 1000 gives
	 * 10000.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private static final float MIN_DISTANCE = 10;

	private final Context context;
	private LocationManagerProxy locationManager;
	private boolean enable = false;
	private AMapLocation location;
	private Callback callback;

	public RegionLocationController(Context context) {
		this.context = context;
	}

	public void startLocation() {
		// A manager is kept only while updates run, so a second call does nothing. If the provider
		// was disabled, the manager stays null and the next call checks the provider again.
		if (locationManager != null)
			return;
		LocationManagerProxy lm = LocationManagerProxy.getInstance(context);
		lm.setGpsEnable(true);
		try {
			enable = lm.isProviderEnabled("lbs");
		} catch (Exception e) {
			enable = false;
		}
		if (!enable) {
			// The proxy is released because no updates will be requested from it.
			lm.destory();
			return;
		}
		locationManager = lm;
		locationManager.requestLocationUpdates("lbs", MIN_TIME, MIN_DISTANCE, this);
	}

	/**
	 * Reports the position to the callback when it comes (at once if it already came), or that
	 * locating is not possible.
	 */
	public void getLocation(Callback callback) {
		this.callback = callback;
		if (!enable) {
			callback.onNotEnable();
			return;
		}
		callback.beginLocationUpdate();
		if (location != null)
			deliver();
	}

	private void deliver() {
		Callback cb = callback;
		// Cleared before the call, so each getLocation is answered once even if another fix
		// arrives.
		callback = null;
		// 只需要一次定位结果
		if (locationManager != null)
			locationManager.removeUpdates(this);
		cb.onGetLocation(location);
	}

	public void destory() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
		}
		callback = null;
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation == null)
			return;
		location = aLocation;
		ZhiyueApplication.setUserLocation(aLocation);
		if (callback != null)
			deliver();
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

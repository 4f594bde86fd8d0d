/*
 * Starts AMap location updates for nearest-first ordering and passes each fix to one callback. It
 * also stores each fix in the application. startLocation checks the "lbs" provider and reports
 * onNotEnable if it is off. destory releases the proxy and drops the callback.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dormevio.zhiyue.android.ZhiyueApplication;

/**
 * Locates the user for the "nearest" ordering of shop and product lists.
 */
public class ListViewOrderLocationController implements AMapLocationListener {

	public interface Callback {
		/** 定位服务不可用 */
		void onNotEnable();

		void onGetLocation(AMapLocation location);

		/** 开始定位 */
		void beginLocationUpdate();
	}

	/**
	 * Updates come at most every 10 * 1000 = 10000 ms, or after 10 m of movement.
	 */
	private static final long MIN_TIME = 10 * 1000;
	private static final float MIN_DISTANCE = 10;

	private final Context context;
	private LocationManagerProxy locationManager;
	private Callback callback;

	public ListViewOrderLocationController(Context context) {
		this.context = context;
	}

	/**
	 * Only the first successful call creates the proxy. A failed check destroys the proxy and
	 * keeps no reference, so the next call checks again. Later calls swap in the new callback and
	 * register again.
	 */
	public void startLocation(Callback callback) {
		this.callback = callback;
		if (locationManager == null) {
			LocationManagerProxy lm = LocationManagerProxy.getInstance(context);
			lm.setGpsEnable(true);
			boolean enable = false;
			try {
				// An exception from the check counts as disabled.
				enable = lm.isProviderEnabled("lbs");
			} catch (Exception ignore) {
			}
			if (!enable) {
				lm.destory();
				callback.onNotEnable();
				return;
			}
			locationManager = lm;
		}
		callback.beginLocationUpdate();
		locationManager.requestLocationUpdates("lbs", MIN_TIME, MIN_DISTANCE, this);
	}

	public void stopLocationUpdate() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	/**
	 * After this, startLocation builds a new proxy. Fixes that arrive late are still stored in the
	 * application but reach no callback.
	 */
	public void destory() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
			locationManager = null;
		}
		callback = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are dropped. A good fix is stored in the application before the callback sees
		// it.
		if (location == null)
			return;
		ZhiyueApplication.setUserLocation(location);
		if (callback != null)
			callback.onGetLocation(location);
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

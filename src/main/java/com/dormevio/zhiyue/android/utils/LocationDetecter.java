/*
 * Gives the device's last known position as "longitude,latitude" and caches it for up to MAX_AGE.
 * detect is synchronized, so the cache read and update in one call don't interleave with another
 * call.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 取设备最近一次的位置，格式为“经度,纬度”；没有位置时为空串
 */
public class LocationDetecter {

	/**
	 * 位置超过这个时间就不再使用
	 */
	static final long MAX_AGE = 30 * 60 * 1000L;

	final LocationManager locationManager;
	final Context context;
	Location lastLocation;

	public LocationDetecter(LocationManager locationManager, Context context) {
		this.locationManager = locationManager;
		this.context = context;
	}

	/**
	 * refresh为true时重新读取系统位置，否则优先用上次读到的
	 */
	public synchronized String detect(boolean refresh) {
		// Re-reads when forced, when nothing is cached, or when the cached fix is older than
		// 1,800,000 ms (30 minutes).
		if (refresh || lastLocation == null
				|| System.currentTimeMillis() - lastLocation.getTime() > MAX_AGE) {
			Location best = null;
			if (locationManager != null) {
				for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
						LocationManager.PASSIVE_PROVIDER }) {
					try {
						Location l = locationManager.getLastKnownLocation(provider);
						// Keeps the newest fix across the GPS, network and passive providers.
						if (l != null && (best == null || l.getTime() > best.getTime())) {
							best = l;
						}
					} catch (SecurityException e) {
						// 没有定位权限
					} catch (IllegalArgumentException e) {
						// 设备没有这个定位方式
					}
				}
			}
			// If no provider has a fix, the old cached one stays and is returned even when stale.
			if (best != null) {
				lastLocation = best;
			}
		}
		if (lastLocation == null) {
			return "";
		}
		return lastLocation.getLongitude() + "," + lastLocation.getLatitude();
	}
}

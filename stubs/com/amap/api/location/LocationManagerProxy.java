// Stand-in for the AMap location SDK's manager (com.amap.api.location.LocationManagerProxy), a device: it reads
// the phone's android.location.LocationManager. "lbs" (LocationProviderProxy.AMapNetwork) takes the network provider,
// and GPS as well once setGpsEnable(true); other names are Android provider names. A listener gets each fix as an
// AMapLocation (placed with the Geocoder when one is present), starting with the last known fix, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager locationManager;
	private final Map<AMapLocationListener, List<LocationListener>> registrations =
			new HashMap<AMapLocationListener, List<LocationListener>>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		this.gpsEnable = enable;
	}

	public boolean isProviderEnabled(String provider) {
		for (String p : androidProviders(provider)) {
			if (enabled(p)) {
				return true;
			}
		}
		return false;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		List<LocationListener> bridges = new ArrayList<LocationListener>();
		Location best = null;
		for (String p : androidProviders(provider)) {
			// a provider switched off now still reports once it is switched on
			LocationListener bridge = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(toAMap(location));
				}

				@Override
				public void onStatusChanged(String p, int status, Bundle extras) {
					listener.onStatusChanged(p, status, extras);
				}

				@Override
				public void onProviderEnabled(String p) {
					listener.onProviderEnabled(p);
				}

				@Override
				public void onProviderDisabled(String p) {
					listener.onProviderDisabled(p);
				}
			};
			try {
				locationManager.requestLocationUpdates(p, minTime, minDistance, bridge, Looper.getMainLooper());
				bridges.add(bridge);
				Location last = locationManager.getLastKnownLocation(p);
				if (last != null && (best == null || last.getTime() > best.getTime())) {
					best = last;
				}
			} catch (SecurityException | IllegalArgumentException e) {
				// no permission for this provider, or the device lacks it
			}
		}
		registrations.put(listener, bridges);
		if (best != null) {
			final Location first = best;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (registrations.containsKey(listener)) {
						listener.onLocationChanged(toAMap(first));
					}
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> bridges = registrations.remove(listener);
		if (bridges != null) {
			for (LocationListener bridge : bridges) {
				locationManager.removeUpdates(bridge);
			}
		}
	}

	public void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(registrations.keySet())) {
			removeUpdates(listener);
		}
	}

	private List<String> androidProviders(String provider) {
		List<String> list = new ArrayList<String>();
		if (LocationProviderProxy.AMapNetwork.equals(provider)) {
			list.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				list.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			list.add(provider);
		}
		return list;
	}

	private boolean enabled(String provider) {
		try {
			return locationManager != null && locationManager.isProviderEnabled(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	private AMapLocation toAMap(Location location) {
		// Coordinates stay as the device reports them (WGS-84), while AMap itself gives GCJ-02
		// inside mainland China, so the same spot can be some hundreds of metres apart.
		AMapLocation fix = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> places = new Geocoder(context, Locale.CHINA).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (places != null && !places.isEmpty()) {
					fix.setPlace(places.get(0));
				}
			} catch (IOException | IllegalArgumentException e) {
				// no place for this fix; the coordinates stand alone
			}
		}
		return fix;
	}
}

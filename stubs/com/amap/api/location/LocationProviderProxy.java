// Stand-in for the AMap location SDK's provider names (com.amap.api.location.LocationProviderProxy).
package com.amap.api.location;

public final class LocationProviderProxy {

	/** AMap's network location (cell and Wi-Fi, with GPS when allowed). */
	public static final String AMapNetwork = "lbs";

	private LocationProviderProxy() {
	}
}

// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation): an android.location.Location from
// the device, with the place it lies in (province, city, district, address) as the device's Geocoder names it.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String district;
	private String address;

	public AMapLocation(Location location) {
		super(location);
	}

	void setPlace(Address place) {
		province = place.getAdminArea();
		city = place.getLocality() != null ? place.getLocality() : place.getSubAdminArea();
		district = place.getSubLocality();
		address = place.getMaxAddressLineIndex() >= 0 ? place.getAddressLine(0) : null;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}

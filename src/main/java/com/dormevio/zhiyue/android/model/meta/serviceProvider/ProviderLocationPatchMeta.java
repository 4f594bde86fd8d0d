/*
 * Request body for changing a provider's location, built either empty and filled through setters,
 * or from a LocationAddressInfoMeta.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ProviderLocationPatchMeta implements Serializable {

	String app_id;
	String location_name;
	String location_where;
	String location_latitude;
	String location_longitude;

	public ProviderLocationPatchMeta() {
	}

	/**
	 * Copies name and where, and turns lat and lng into strings with String.valueOf, so 31.2
	 * becomes "31.2" and an unset 0.0 becomes "0.0". The detail address is not copied and app_id
	 * stays null, left for setApp_id. A null location throws NullPointerException.
	 */
	public ProviderLocationPatchMeta(LocationAddressInfoMeta location) {
		this.location_name = location.getName();
		this.location_where = location.getWhere();
		this.location_latitude = String.valueOf(location.getLat());
		this.location_longitude = String.valueOf(location.getLng());
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public String getLocation_where() {
		return location_where;
	}

	public void setLocation_where(String location_where) {
		this.location_where = location_where;
	}

	public String getLocation_latitude() {
		return location_latitude;
	}

	public void setLocation_latitude(String location_latitude) {
		this.location_latitude = location_latitude;
	}

	public String getLocation_longitude() {
		return location_longitude;
	}

	public void setLocation_longitude(String location_longitude) {
		this.location_longitude = location_longitude;
	}
}

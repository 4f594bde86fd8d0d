/*
 * Serializable holder of a provider's editable details: an app id, a description, two phone
 * fields, and a location given as name, place text and coordinates. Every field is a
 * package-private String with a plain getter and setter, and nothing is validated or derived.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ProviderPatchMeta implements Serializable {

	String app_id;
	String description;
	String telephone;
	String landline;
	String location_name;
	String location_where;
	/**
	 * The coordinates stay as text, so any caller that needs numbers must parse them and handle
	 * null or non-numeric values itself.
	 */
	String location_latitude;
	String location_longitude;

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getLandline() {
		return landline;
	}

	public void setLandline(String landline) {
		this.landline = landline;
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

/*
 * Plain holder of a chosen place, filled through setters and read by ProviderLocationPatchMeta's
 * converting constructor.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

/**
 * 选定的位置：名称、所在地区、详细地址、经纬度
 */
public class LocationAddressInfoMeta implements Serializable {

	String name;
	String where;
	String detail;
	/**
	 * lat and lng are doubles that default to 0.0, so an unset location reads as the point 0,0
	 * rather than as missing; ProviderLocationPatchMeta turns both into strings.
	 */
	double lat;
	double lng;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}
}

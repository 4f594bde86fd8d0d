/*
 * Holds one region under a portal: an id, an app id, a name and a distance. The short constructor
 * fills in only the two fields needed to name a region.
 */
package com.dormevio.zhiyue.android.model.meta.region;

import java.io.Serializable;

/**
 * 门户下的地区（子应用）
 */
public class PortalRegion implements Serializable {

	String id;
	String appId;
	String name;
	int distance; // 米

	public PortalRegion() {
	}

	/**
	 * Sets only appId and name, so id stays null and distance stays 0.
	 */
	public PortalRegion(String appId, String name) {
		this.appId = appId;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}

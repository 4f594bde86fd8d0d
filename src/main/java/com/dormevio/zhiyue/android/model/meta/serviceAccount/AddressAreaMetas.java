/*
 * Wraps a response with a code and a nested Areas payload. That payload holds two separate lists,
 * ZoneMeta zones and AreaMeta areas.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;
import java.util.List;

/**
 * 省、市区列表
 */
public class AddressAreaMetas implements Serializable {

	int code;
	Areas data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Areas getData() {
		return data;
	}

	public void setData(Areas data) {
		this.data = data;
	}

	/**
	 * Holds both lists side by side. Nothing here links an area to its zone.
	 */
	public static class Areas implements Serializable {

		List<ZoneMeta> zones;
		List<AreaMeta> areas;

		public List<ZoneMeta> getZones() {
			return zones;
		}

		public void setZones(List<ZoneMeta> zones) {
			this.zones = zones;
		}

		public List<AreaMeta> getAreas() {
			return areas;
		}

		public void setAreas(List<AreaMeta> areas) {
			this.areas = areas;
		}
	}
}

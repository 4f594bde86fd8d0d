/*
 * Reply pairing an int code with a District of province, city and district names; data may be
 * null, so check it before reading the names.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class AppDistrict implements Serializable {

	/**
	 * Defaults to 0 when the reply carries no code.
	 */
	int code;
	District data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public District getData() {
		return data;
	}

	public void setData(District data) {
		this.data = data;
	}

	public static class District implements Serializable {

		String province;
		String city;
		String district;

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}
	}
}

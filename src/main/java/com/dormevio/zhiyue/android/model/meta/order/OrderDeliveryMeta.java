/*
 * Holds delivery settings as five strings, including the two flags, the address, the area and
 * minAmount. Nothing here parses them, so minAmount has to be converted before any arithmetic.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商家的配送设置：self、toHome 为 "1" 时支持自取、送货上门
 */
public class OrderDeliveryMeta implements Serializable {

	String self;
	String toHome;
	String address;
	String area;
	String minAmount;

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getToHome() {
		return toHome;
	}

	public void setToHome(String toHome) {
		this.toHome = toHome;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMinAmount() {
		return minAmount;
	}

	public void setMinAmount(String minAmount) {
		this.minAmount = minAmount;
	}
}

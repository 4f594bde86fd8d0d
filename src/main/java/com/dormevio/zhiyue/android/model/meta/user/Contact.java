/*
 * Serializable contact record whose user id, name, address and phone are all strings. The no-arg
 * constructor leaves them null, and the four-arg one takes them in that order, so callers must
 * pass the arguments in that order.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import java.io.Serializable;

/**
 * 联系人：姓名、地址、电话
 */
public class Contact implements Serializable {

	String userId;
	String name;
	String address;
	String phone;

	public Contact() {
	}

	public Contact(String userId, String name, String address, String phone) {
		this.userId = userId;
		this.name = name;
		this.address = address;
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}

/*
 * Serializable record of the contact details attached to a post: name, address and phone, all
 * plain strings with no checks.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * 发帖人的联系信息
 */
public class ArticleCreatorInfo implements Serializable {

	String name;
	String address;
	String phone;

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

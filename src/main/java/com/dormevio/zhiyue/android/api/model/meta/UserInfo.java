/*
 * Holds a snapshot of a user: id, name, avatar, region, address, level, gender, a product list and
 * a level image. It can be built empty or filled from a User through that User's getters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

	String userId;
	String name;
	String avatar;
	PortalRegion region;
	String addr;
	int level;
	String gender;
	List<OrderProductMeta> product;
	String userLevelImage;

	public UserInfo() {
	}

	/**
	 * With a null user the constructor returns at once, which gives the same all-default object as
	 * the no-arg constructor: null strings, a null list and level 0.
	 */
	public UserInfo(User user) {
		if (user == null)
			return;
		// Fields are read once here, so if the User's fields are later reassigned, this object
		// keeps its own values.
		this.userId = user.getId();
		this.name = user.getName();
		this.avatar = user.getAvatar();
		this.region = user.getRegion();
		this.addr = user.getAddr();
		this.level = user.getLevel();
		this.gender = user.getGender();
		// product takes whatever reference getProduct returns; this constructor does not copy the
		// list itself.
		this.product = user.getProduct();
		this.userLevelImage = user.getUserLevelImage();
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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public List<OrderProductMeta> getProduct() {
		return product;
	}

	public void setProduct(List<OrderProductMeta> product) {
		this.product = product;
	}

	public String getUserLevelImage() {
		return userLevelImage;
	}

	public void setUserLevelImage(String userLevelImage) {
		this.userLevelImage = userLevelImage;
	}
}

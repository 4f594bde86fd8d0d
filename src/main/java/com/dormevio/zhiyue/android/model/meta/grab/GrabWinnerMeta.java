/*
 * Holds one winner entry: user id, display name, avatar, floor number and amount, shared by the
 * floors and winners lists and by GrabWinnerMetas. floor and amount read 0 when unset, the same as
 * a real 0.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;

/**
 * 中奖者，金额以分计
 */
public class GrabWinnerMeta implements Serializable {

	String userId;
	String name;
	String avatar;
	int floor;
	int amount;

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

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}

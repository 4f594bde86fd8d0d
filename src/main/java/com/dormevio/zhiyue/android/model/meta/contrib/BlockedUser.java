/*
 * Holds one blocked user as three strings, the user id, name and avatar, through plain accessors
 * that accept null.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import java.io.Serializable;

/**
 * 被屏蔽的用户
 */
public class BlockedUser implements Serializable {

	String userId;
	String name;
	String avatar;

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
}

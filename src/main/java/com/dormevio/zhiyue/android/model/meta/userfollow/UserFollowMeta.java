/*
 * Serializable entry of a follow list: user id, name, avatar, an int level and an int following.
 */
package com.dormevio.zhiyue.android.model.meta.userfollow;

import java.io.Serializable;

public class UserFollowMeta implements Serializable {

	String userId;
	String name;
	String avatar;
	int level;
	/**
	 * This is an int, not a boolean, and this class defines no meaning for its values.
	 */
	int following;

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

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getFollowing() {
		return following;
	}

	public void setFollowing(int following) {
		this.following = following;
	}
}

/*
 * Holds one post that refers to a product: its item id, title, content, an inspection flag and the
 * posting user. All of these are plain fields with getters and setters.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.io.Serializable;

public class ReferMeta implements Serializable {

	String itemId;
	String title;
	String content;
	/**
	 * A primitive boolean, so it reads false when it is never set.
	 */
	boolean inspection;
	UserInfo user;

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isInspection() {
		return inspection;
	}

	public void setInspection(boolean inspection) {
		this.inspection = inspection;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}
}

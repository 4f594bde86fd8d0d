/*
 * Holds one sticker as two strings, an id and an icon, with plain accessors and no checks.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.io.Serializable;

/**
 * 表情
 */
public class Sticker implements Serializable {

	String id;
	String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}

/*
 * Quoted comment inside a CommentBvo: the quoted author's id and name, the quoted text and that
 * comment's floor.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class CommentQuoteBvo implements Serializable {

	String userId;
	String name;
	String message;
	/**
	 * Defaults to 0 when unset, which reads the same as a real floor 0.
	 */
	int floor;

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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}
}

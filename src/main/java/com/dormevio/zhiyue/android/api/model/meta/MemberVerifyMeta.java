/*
 * Holds a verification outcome as an int code and a message, together with a User object that
 * stays null if it was never assigned.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.Serializable;

public class MemberVerifyMeta implements Serializable {

	int code;
	String message;
	User user;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}

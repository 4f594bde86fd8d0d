/*
 * Holds one calendar day as a date String and an int status; a new object has status 0, not -1,
 * until setStatus is called.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 签到日历中的一天，status -1 为未签到
 */
public class UsersignHistory implements Serializable {

	String date;
	int status;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

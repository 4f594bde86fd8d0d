/*
 * Holds a sign record with the date kept as an unparsed String and continueDays as an int count.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class UserSignLog implements Serializable {

	String date;
	int continueDays;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getContinueDays() {
		return continueDays;
	}

	public void setContinueDays(int continueDays) {
		this.continueDays = continueDays;
	}
}

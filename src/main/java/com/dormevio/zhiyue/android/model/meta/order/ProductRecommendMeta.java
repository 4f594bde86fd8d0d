/*
 * Holds a response status for a product recommendation call: an int code, a message and a long
 * time. Each has a plain getter and setter, and unset numbers read as 0.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

public class ProductRecommendMeta implements Serializable {

	int code;
	String message;
	long time;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

/*
 * Holds the response for a single order: code, message, and the order as an OrderDetailDataMeta.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class OrderDetailMeta implements Serializable {

	int code;
	String message;
	/**
	 * Null until set, so callers must check it before reading order fields.
	 */
	OrderDetailDataMeta data;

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

	public OrderDetailDataMeta getData() {
		return data;
	}

	public void setData(OrderDetailDataMeta data) {
		this.data = data;
	}
}

/*
 * Wraps a pay-info response: an int code, a message and a PayInfoDataMeta payload. The payload
 * stays null until it is set.
 */
package com.dormevio.zhiyue.android.model.meta.pay;

import java.io.Serializable;

public class PayInfoMeta implements Serializable {

	int code;
	String message;
	PayInfoDataMeta data;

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

	public PayInfoDataMeta getData() {
		return data;
	}

	public void setData(PayInfoDataMeta data) {
		this.data = data;
	}
}

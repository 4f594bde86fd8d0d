/*
 * Holds a result with an int code, a message text and a data payload kept as a raw String, which
 * this class does not parse.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class DataMessage implements Serializable {

	int code;
	String message;
	String data;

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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}

/*
 * Holds an action outcome with an int result, a message and a String code; unlike DataMessage, the
 * code here is text, not a number.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoActionResult implements Serializable {

	int result;
	String message;
	String code;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

/*
 * Holds a response of code, message and an AccountMeta as data. AccountMeta must be Serializable
 * for this object to serialize while data is non-null.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class TokenMeta implements Serializable {

	int code;
	String message;
	AccountMeta data;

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

	public AccountMeta getData() {
		return data;
	}

	public void setData(AccountMeta data) {
		this.data = data;
	}
}

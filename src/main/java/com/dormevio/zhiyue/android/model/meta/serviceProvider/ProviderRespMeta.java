/*
 * Serializable response wrapper that pairs an int status code and a message with one ProviderMeta
 * payload; nothing here ties data to the code, so data may be null whatever the code is.
 */
package com.dormevio.zhiyue.android.model.meta.serviceProvider;

import java.io.Serializable;

public class ProviderRespMeta implements Serializable {

	int code;
	String message;
	ProviderMeta data;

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

	public ProviderMeta getData() {
		return data;
	}

	public void setData(ProviderMeta data) {
		this.data = data;
	}
}

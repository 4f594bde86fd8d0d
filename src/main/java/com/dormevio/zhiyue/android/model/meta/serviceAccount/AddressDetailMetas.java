/*
 * Wraps a list of addresses with a response code and message. The list stays null until it is set.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;
import java.util.List;

public class AddressDetailMetas implements Serializable {

	int code;
	String message;
	List<AddressDetailMeta> data;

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

	public List<AddressDetailMeta> getData() {
		return data;
	}

	public void setData(List<AddressDetailMeta> data) {
		this.data = data;
	}
}

/*
 * Wraps GrabWinDetailDataMeta in the int code and message envelope used by the other grab replies;
 * data stays null until set.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;

public class GrabWinDetailMeta implements Serializable {

	int code;
	String message;
	GrabWinDetailDataMeta data;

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

	public GrabWinDetailDataMeta getData() {
		return data;
	}

	public void setData(GrabWinDetailDataMeta data) {
		this.data = data;
	}
}

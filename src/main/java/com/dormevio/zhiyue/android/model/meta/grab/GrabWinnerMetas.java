/*
 * Wraps a plain list of GrabWinnerMeta in the int code and message envelope; unlike the paged list
 * types it has no next cursor field.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;
import java.util.List;

public class GrabWinnerMetas implements Serializable {

	int code;
	String message;
	List<GrabWinnerMeta> data;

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

	public List<GrabWinnerMeta> getData() {
		return data;
	}

	public void setData(List<GrabWinnerMeta> data) {
		this.data = data;
	}
}

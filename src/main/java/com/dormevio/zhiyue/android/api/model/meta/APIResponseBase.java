/*
 * Holds a nested Status and a message string; reading the code needs a non-null status, since
 * getStatus() returns null when none was set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 服务器返回的通用应答：status.code 按 HTTP 状态码约定，300 及以上为失败
 */
public class APIResponseBase implements Serializable {

	Status status;
	String message;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static class Status implements Serializable {

		int code;

		/**
		 * Returns the same field as getCode(); both accessors read the one value.
		 */
		public int code() {
			return code;
		}

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}
	}
}

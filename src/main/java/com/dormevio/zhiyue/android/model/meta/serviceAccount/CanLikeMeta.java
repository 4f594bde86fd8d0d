/*
 * Holds a like check response in the same shape as the favor check: an int code plus a nested Data
 * whose can_like flag defaults to false, while data itself stays null until set.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class CanLikeMeta implements Serializable {

	int code;
	Data data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data implements Serializable {

		boolean can_like;

		public boolean isCan_like() {
			return can_like;
		}

		public void setCan_like(boolean can_like) {
			this.can_like = can_like;
		}
	}
}

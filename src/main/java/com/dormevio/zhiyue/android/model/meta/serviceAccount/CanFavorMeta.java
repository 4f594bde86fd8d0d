/*
 * Holds a favor check response: an int code plus a nested Data with one can_favor flag. Both
 * classes are Serializable, so Data must stay Serializable for the outer object to serialize.
 */
package com.dormevio.zhiyue.android.model.meta.serviceAccount;

import java.io.Serializable;

public class CanFavorMeta implements Serializable {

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

		/**
		 * Defaults to false until set, so a missing value reads as "cannot favor".
		 */
		boolean can_favor;

		public boolean isCan_favor() {
			return can_favor;
		}

		public void setCan_favor(boolean can_favor) {
			this.can_favor = can_favor;
		}
	}
}

/*
 * Holds an int result and a map of string keys to string values for share data. The map is stored
 * as the reference passed in.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.Map;

public class ShareInfoMeta implements Serializable {

	int result;
	Map<String, String> data;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Map<String, String> getData() {
		return data;
	}

	public void setData(Map<String, String> data) {
		this.data = data;
	}
}

/*
 * Holds an int code and a single TalkPostDataItem in data, which stays null until set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class TalkPostData implements Serializable {

	int code;
	TalkPostDataItem data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public TalkPostDataItem getData() {
		return data;
	}

	public void setData(TalkPostDataItem data) {
		this.data = data;
	}
}

/*
 * Holds a batch of MpMessageBvo items with before and after strings that bound the batch; both are
 * kept as raw Strings and are not parsed.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class MpMessageListBvo implements Serializable {

	List<MpMessageBvo> items;
	String before;
	String after;

	public List<MpMessageBvo> getItems() {
		return items;
	}

	public void setItems(List<MpMessageBvo> items) {
		this.items = items;
	}

	public String getBefore() {
		return before;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public String getAfter() {
		return after;
	}

	public void setAfter(String after) {
		this.after = after;
	}
}

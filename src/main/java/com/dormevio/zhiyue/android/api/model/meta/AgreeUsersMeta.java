/*
 * One page of AgreeUser entries with a next string carried alongside; items may be null when
 * unset.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class AgreeUsersMeta implements Serializable {

	List<AgreeUser> items;
	String next;

	public List<AgreeUser> getItems() {
		return items;
	}

	public void setItems(List<AgreeUser> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

/*
 * Holds one page of contribution messages and a next string; the class does not parse next and
 * keeps it as given.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class ContribMessageListBvo implements Serializable {

	List<ContribMessageBvo> items;
	String next;

	public List<ContribMessageBvo> getItems() {
		return items;
	}

	public void setItems(List<ContribMessageBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

/*
 * Holds one page of Message entries and a next cursor string; both may be null until set, and no
 * size helper guards the list.
 */
package com.dormevio.zhiyue.android.model.meta.message;

import java.io.Serializable;
import java.util.List;

public class Messages implements Serializable {

	List<Message> items;
	String next;

	public List<Message> getItems() {
		return items;
	}

	public void setItems(List<Message> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

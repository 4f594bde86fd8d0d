/*
 * Holds one page of Message2Me items plus the next-page cursor as raw text. Both are null until
 * set.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;
import java.util.List;

public class Message2MeListBvo implements Serializable {

	List<Message2Me> items;
	String next;

	public List<Message2Me> getItems() {
		return items;
	}

	public void setItems(List<Message2Me> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

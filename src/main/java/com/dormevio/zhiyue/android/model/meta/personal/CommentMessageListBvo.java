/*
 * Holds one page of comment messages plus the next-page cursor as raw text. Both are null until
 * set, and there is no parsing and no count that handles a null list.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;
import java.util.List;

public class CommentMessageListBvo implements Serializable {

	List<CommentMessage> items;
	String next;

	public List<CommentMessage> getItems() {
		return items;
	}

	public void setItems(List<CommentMessage> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

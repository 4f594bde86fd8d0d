/*
 * Holds one page of chat groups: items is that page's list and next is the string cursor for the
 * following page, both kept exactly as set.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.io.Serializable;
import java.util.List;

public class GroupMetas implements Serializable {

	List<GroupMeta> items;
	String next;

	public List<GroupMeta> getItems() {
		return items;
	}

	public void setItems(List<GroupMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

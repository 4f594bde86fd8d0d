/*
 * One page of BlockedUser entries plus a next string, the same items-and-next shape as
 * AgreeUsersMeta; items may be null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;

import java.io.Serializable;
import java.util.List;

public class BlockedUserList implements Serializable {

	List<BlockedUser> items;
	String next;

	public List<BlockedUser> getItems() {
		return items;
	}

	public void setItems(List<BlockedUser> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

/*
 * Holds one page of users with the next-page cursor.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class DiscoverUsers implements Serializable {

	List<VoUserMe> items;
	String next;

	/**
	 * True when next is blank or "-1". For example "40" gives false, meaning another page can be
	 * fetched.
	 */
	public boolean noMore() {
		return StringUtils.isBlank(next) || "-1".equals(next);
	}

	public List<VoUserMe> getItems() {
		return items;
	}

	public void setItems(List<VoUserMe> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

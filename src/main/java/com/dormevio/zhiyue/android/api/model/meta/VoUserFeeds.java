/*
 * One page of feed items, the same FeedItemBvo type as the search results, plus a next string.
 * Both fields stay null when unset.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoUserFeeds implements Serializable {

	List<FeedItemBvo> items;
	String next;

	public List<FeedItemBvo> getItems() {
		return items;
	}

	public void setItems(List<FeedItemBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

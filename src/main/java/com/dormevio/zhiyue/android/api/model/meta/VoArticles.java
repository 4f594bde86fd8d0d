/*
 * Holds a page of articles and a next string, with helpers for a numeric form of next and a size
 * that handles null.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoArticles implements Serializable {

	List<VoArticleDetail> items;
	String next;

	/**
	 * Returns 0 when next is null or not numeric; for example, "12" gives 12 and "abc" gives 0.
	 */
	public long getLongNext() {
		try {
			return next == null ? 0 : Long.parseLong(next);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Gives 0 when items is null, so callers can skip their own null check.
	 */
	public int size() {
		return items == null ? 0 : items.size();
	}

	public List<VoArticleDetail> getItems() {
		return items;
	}

	public void setItems(List<VoArticleDetail> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

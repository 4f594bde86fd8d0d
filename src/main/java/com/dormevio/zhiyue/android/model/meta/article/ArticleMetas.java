/*
 * Holds one page of articles with its next-page cursor, kept as a string.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;

import java.io.Serializable;
import java.util.List;

public class ArticleMetas implements Serializable {

	List<ArticleBvo> items;
	String next;

	/**
	 * next 为 -1 时表示没有更多
	 */
	public long getLongNext() {
		try {
			// Null and text that is not a number, such as "abc", both give -1, the same value as
			// the end marker; "25" gives 25.
			return next == null ? -1 : Long.parseLong(next);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public List<ArticleBvo> getItems() {
		return items;
	}

	public void setItems(List<ArticleBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

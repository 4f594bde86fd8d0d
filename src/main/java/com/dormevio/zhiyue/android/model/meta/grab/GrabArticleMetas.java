/*
 * Holds one page of Article items plus a next cursor string.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 已取到的抢单文章
 */
public class GrabArticleMetas implements Serializable {

	List<Article> items = new ArrayList<Article>();
	String next;

	public GrabArticleMetas() {
	}

	public GrabArticleMetas(List<Article> items, String next) {
		// A null list is replaced by a fresh empty list, so size and iteration work after this
		// constructor; setItems has no such replacement.
		this.items = items == null ? new ArrayList<Article>() : items;
		this.next = next;
	}

	public int size() {
		// Still checks for null because setItems can store null, and returns 0 in that case.
		return items == null ? 0 : items.size();
	}

	public List<Article> getItems() {
		return items;
	}

	public void setItems(List<Article> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

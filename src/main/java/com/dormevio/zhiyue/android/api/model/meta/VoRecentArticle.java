/*
 * Holds a list of recent articles and a next String; unlike VoArticles, it has no numeric next or
 * null-safe size helper.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoRecentArticle implements Serializable {

	List<VoArticleDetail> items;
	String next;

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

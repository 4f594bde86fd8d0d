/*
 * Groups related articles under one title; items keeps the list it was given and stays null if it
 * was never set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class RelatedArticleList implements Serializable {

	String title;
	List<RelatedArticle> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<RelatedArticle> getItems() {
		return items;
	}

	public void setItems(List<RelatedArticle> items) {
		this.items = items;
	}
}

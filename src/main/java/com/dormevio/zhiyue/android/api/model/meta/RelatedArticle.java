/*
 * Holds one related-article entry with an id, a title, and an int action code whose values are not
 * defined here.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class RelatedArticle implements Serializable {

	String id;
	String title;
	int action;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}
}

/*
 * Holds the editable parts of a post: its title, text, the ids of its images and the poster's
 * contact details as an ArticleCreatorInfo. Each field is null until set, so callers must check
 * before use.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;
import java.util.List;

public class ArticleEditText implements Serializable {

	String title;
	String text;
	List<String> imageIds;
	ArticleCreatorInfo contact;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public ArticleCreatorInfo getContact() {
		return contact;
	}

	public void setContact(ArticleCreatorInfo contact) {
		this.contact = contact;
	}
}

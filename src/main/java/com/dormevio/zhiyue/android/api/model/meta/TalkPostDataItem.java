/*
 * Holds an article's id, title, summary and image id as plain Strings.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class TalkPostDataItem implements Serializable {

	String articleId;
	String title;
	String summary;
	/**
	 * imageId is only an id; this class holds no size or address for the image.
	 */
	String imageId;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}
}

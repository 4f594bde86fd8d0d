/*
 * Recommended-article bean with an id, a title, an image id and an ArticleStatBvo; stat may be
 * null, so check it before reading counts.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ArticleRecommend implements Serializable {

	String id;
	String title;
	String imageId;
	/**
	 * Same stat type that ArticleImageBvo uses.
	 */
	ArticleStatBvo stat;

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

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}
}

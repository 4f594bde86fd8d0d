/*
 * Ad bean with a title, an image id and an article id, plus a display time in seconds and a type
 * code.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class AdBvo implements Serializable {

	String articleId;
	String imageId;
	String title;
	/**
	 * Defaults to 0 when not set.
	 */
	int seconds; // 显示秒数
	/**
	 * An unset type defaults to 0, so a missing value is read as the article case.
	 */
	int type; // 0 文章 1 链接

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

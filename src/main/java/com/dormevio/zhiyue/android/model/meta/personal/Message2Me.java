/*
 * Holds one message addressed to the user, with its text and the article it points to. It
 * implements ArticleJumpable with the stored article id and also offers that article's title.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

public class Message2Me implements ArticleJumpable, Serializable {

	String id;
	String text;
	String articleId;
	String articleTitle;
	long createTime;

	/**
	 * Both jump accessors return the stored article fields unchanged, so setArticleId and
	 * setArticleTitle change what they report.
	 */
	public String getJumpingArticleId() {
		return articleId;
	}

	public String getJumpingArticleTitle() {
		return articleTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

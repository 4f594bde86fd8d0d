/*
 * Holds one comment the user wrote: its id, the article id and title, whether that article was
 * deleted, the text, images, a type flag, a length in seconds and a creation time. It implements
 * ArticleJumpable by turning the primitive article id into text.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

/**
 * 我的评论
 */
public class MyCommentBvo implements ArticleJumpable, Serializable {

	String id;
	/**
	 * A primitive long, so an unset id reads 0 and getJumpingArticleId then returns "0".
	 */
	long articleId;
	String articleTitle;
	boolean articleDeleted;
	String text;
	/**
	 * A single String, not a list. Any splitting into separate images is left to callers.
	 */
	String images;
	int type; // 0 文字 1 语音
	int seconds;
	long createTime; // 秒

	public String getJumpingArticleId() {
		// For example, an articleId of 1024 gives "1024". This works even when articleDeleted is
		// true, because that flag is not checked here.
		return String.valueOf(articleId);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public boolean isArticleDeleted() {
		return articleDeleted;
	}

	public void setArticleDeleted(boolean articleDeleted) {
		this.articleDeleted = articleDeleted;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

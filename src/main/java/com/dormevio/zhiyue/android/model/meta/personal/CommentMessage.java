/*
 * Holds one comment that replied to the user: the comment and article ids, the article title, the
 * replier's id, name and avatar, the text, a type flag, a length in seconds and a creation time.
 * It implements ArticleJumpable by turning the boxed article id into text, so lists of mixed
 * message types can open an article the same way.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

/**
 * 回复我的评论
 */
public class CommentMessage implements ArticleJumpable, Serializable {

	/**
	 * Boxed Long values, so an id can be null when it is absent, unlike the primitive fields
	 * below.
	 */
	Long commentId;
	Long articleId;
	String title; // 文章标题
	String userId;
	String displayName;
	String avatar;
	String text;
	int commentType; // 0 文字 1 语音
	int seconds;
	long createTime;

	public String getJumpingArticleId() {
		// String.valueOf on a Long goes through the Object overload. An id of 42 gives "42", and a
		// null id gives the text "null", not a null reference.
		return String.valueOf(articleId);
	}

	public Long getCommentId() {
		return commentId;
	}

	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}

	public Long getArticleId() {
		return articleId;
	}

	public void setArticleId(Long articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getCommentType() {
		return commentType;
	}

	public void setCommentType(int commentType) {
		this.commentType = commentType;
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

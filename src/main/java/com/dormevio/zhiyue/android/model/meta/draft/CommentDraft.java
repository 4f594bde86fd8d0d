/*
 * Base for comment drafts: adds the article being commented on, the optional comment being replied
 * to, and a type string. The full constructor passes time, text and upload state to Draft and
 * labels the draft "评论" for notifications; the no-argument constructor leaves every field null.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 评论的草稿：commentId 为回复的评论
 */
public abstract class CommentDraft extends Draft {

	public static final String COMMENT_TYPE_ARTICLE = "article";
	public static final String COMMENT_TYPE_SHOP = "shop";
	String articleId;
	String commentId;
	/**
	 * A free string; nothing here checks it against the two constants.
	 */
	String commentType;

	public CommentDraft() {
	}

	public CommentDraft(long post_time, String articleId, String commentId, String postText, UploadStat uploadStat,
			String commentType) {
		super(post_time, postText, uploadStat);
		this.articleId = articleId;
		this.commentId = commentId;
		this.commentType = commentType;
		this.name = "评论";
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}
}

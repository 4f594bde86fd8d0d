/*
 * Carries a text comment draft: the shared comment fields are passed to CommentDraft, and this
 * subclass adds only the share flag, which the no-argument constructor leaves false.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class TextCommentDraft extends CommentDraft {

	boolean share; // 同时分享

	public TextCommentDraft() {
	}

	/**
	 * Fills commentType with the inherited COMMENT_TYPE_ARTICLE constant and delegates to the full
	 * constructor, so both paths set the fields the same way.
	 */
	public TextCommentDraft(long post_time, String articleId, String commentId, String postText, boolean share,
			UploadStat uploadStat) {
		this(post_time, articleId, commentId, postText, share, uploadStat, COMMENT_TYPE_ARTICLE);
	}

	public TextCommentDraft(long post_time, String articleId, String commentId, String postText, boolean share,
			UploadStat uploadStat, String commentType) {
		super(post_time, articleId, commentId, postText, uploadStat, commentType);
		this.share = share;
	}

	public boolean isShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}
}

package com.dormevio.zhiyue.android.view.activity.article.commentview;

/**
 * The menu of a comment in the comment list; its reply choice goes to an OnReplyClickListener.
 */
public class CommentItemClickDialog {

	public interface OnReplyClickListener {
		/**
		 * Gets the id and author name of the comment being answered.
		 */
		void onReply(String commentId, String userName);
	}
}

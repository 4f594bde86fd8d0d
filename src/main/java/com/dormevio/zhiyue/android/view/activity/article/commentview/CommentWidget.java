/*
 * Wraps the optional container, button and count label of the footer's comment control; every
 * method checks each view for null, so any of them may be absent. The button's selected state
 * marks that the user has commented: the constructor clears it through reset, and setCommented
 * sets it.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The comment button of an article's footer with its count; marked when the user has commented.
 */
public class CommentWidget {
	final View container;
	final ImageButton commentButton;
	final TextView commentCount;

	public CommentWidget(View container, ImageButton commentButton, TextView commentCount) {
		this.container = container;
		this.commentButton = commentButton;
		this.commentCount = commentCount;
		reset();
	}

	public void setVisibility(int visibility) {
		if (container != null)
			container.setVisibility(visibility);
		if (commentButton != null)
			commentButton.setVisibility(visibility);
		if (commentCount != null)
			commentCount.setVisibility(visibility);
	}

	public void setCommentCount(int count) {
		if (commentCount != null)
			commentCount.setText(count > 0 ? String.valueOf(count) : "");
	}

	/**
	 * 当前用户评论过
	 */
	public void setCommented() {
		if (commentButton != null)
			commentButton.setSelected(true);
	}

	public void reset() {
		if (commentButton != null)
			commentButton.setSelected(false);
	}
}

/*
 * Adds no behaviour of its own: both constructors only pass their arguments to AgreeImagesLayout.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The likers' avatars under a comment.
 */
public class CommentAgreeAvatarLayout extends AgreeImagesLayout {

	public CommentAgreeAvatarLayout(Context context) {
		super(context);
	}

	public CommentAgreeAvatarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

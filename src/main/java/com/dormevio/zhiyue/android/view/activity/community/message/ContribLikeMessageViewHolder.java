/*
 * Looks up the five views of a likes row once, using the same ids as a comment-message row, and
 * keeps the ContribLikeMessage last bound to it for the row's click listener.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * Views of a message row, kept as the row's tag; this one holds the likes of a post.
 */
public class ContribLikeMessageViewHolder {
	final ImageView avatar;
	final TextView name;
	final TextView time;
	final TextView text;
	final TextView post;
	/**
	 * Replaced on every bind, because a reused row may now show another post's likes.
	 */
	private ContribLikeMessage msgLike;

	public ContribLikeMessageViewHolder(View view) {
		avatar = (ImageView) view.findViewById(R.id.contrib_message_avatar);
		name = (TextView) view.findViewById(R.id.contrib_message_name);
		time = (TextView) view.findViewById(R.id.contrib_message_time);
		text = (TextView) view.findViewById(R.id.contrib_message_text);
		post = (TextView) view.findViewById(R.id.contrib_message_post);
	}

	public ContribLikeMessage getMsgLike() {
		return msgLike;
	}

	void setMsgLike(ContribLikeMessage msgLike) {
		this.msgLike = msgLike;
	}
}

/*
 * Holds the views of one comment-message row so the adapter can fill a reused row without looking
 * them up again. It also keeps the message the row shows, so a click on the row can tell which
 * message was tapped.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;

/**
 * Views of a message row, kept as the row's tag; this one holds a comment message.
 */
public class ContribCommentMessageViewHolder {
	final ImageView avatar;
	final TextView name;
	final TextView time;
	final TextView text;
	final TextView post;
	/**
	 * Replaced by the adapter on every bind, because a reused row shows a different message each
	 * time.
	 */
	private ContribMessageBvo contribMessageBvo;

	public ContribCommentMessageViewHolder(View view) {
		avatar = (ImageView) view.findViewById(R.id.contrib_message_avatar);
		name = (TextView) view.findViewById(R.id.contrib_message_name);
		time = (TextView) view.findViewById(R.id.contrib_message_time);
		text = (TextView) view.findViewById(R.id.contrib_message_text);
		post = (TextView) view.findViewById(R.id.contrib_message_post);
	}

	public ContribMessageBvo getContribMessageBvo() {
		return contribMessageBvo;
	}

	void setContribMessageBvo(ContribMessageBvo contribMessageBvo) {
		this.contribMessageBvo = contribMessageBvo;
	}
}

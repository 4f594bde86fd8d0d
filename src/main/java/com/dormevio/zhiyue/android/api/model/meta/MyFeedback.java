/*
 * Counts new comment, reply and star messages and sums them into one total.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 投稿相关的新消息数：评论、回复、赞
 */
public class MyFeedback implements Serializable {

	int comment;
	int reply;
	int star;

	/**
	 * Adds the three counts; for example, comment 2, reply 1 and star 0 give 3.
	 */
	public int getContribCount() {
		return comment + reply + star;
	}

	/**
	 * True when the sum is zero or below, so negative counts also read as no message.
	 */
	public boolean noMessage() {
		return getContribCount() <= 0;
	}

	/**
	 * Returns only the total as text, for example "3", not the separate counts.
	 */
	@Override
	public String toString() {
		return String.valueOf(getContribCount());
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}
}

/*
 * Reply to a comment action: an int code and message, the created CommentBvo, grab-related fields
 * (win, number, winners, remainTimes) and a CommentBvos block. Each part is independent and reads
 * as null or 0 when the reply omits it.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.grab.GrabWinMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;

import java.io.Serializable;
import java.util.List;

public class ArticleCommentResult implements Serializable {

	/**
	 * Unlike APIResponseBase, the code sits directly on this object rather than inside a nested
	 * Status.
	 */
	int code;
	String message;
	CommentBvo comment;
	GrabWinMeta win;
	int number;
	List<GrabWinnerMeta> winners;
	/**
	 * Defaults to 0 when the reply has no count, which cannot be told apart from a real zero.
	 */
	int remainTimes;
	/**
	 * Typed CommentBvos and set apart from the single comment above.
	 */
	CommentBvos cmts;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public void setComment(CommentBvo comment) {
		this.comment = comment;
	}

	public GrabWinMeta getWin() {
		return win;
	}

	public void setWin(GrabWinMeta win) {
		this.win = win;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<GrabWinnerMeta> getWinners() {
		return winners;
	}

	public void setWinners(List<GrabWinnerMeta> winners) {
		this.winners = winners;
	}

	public int getRemainTimes() {
		return remainTimes;
	}

	public void setRemainTimes(int remainTimes) {
		this.remainTimes = remainTimes;
	}

	public CommentBvos getCmts() {
		return cmts;
	}

	public void setCmts(CommentBvos cmts) {
		this.cmts = cmts;
	}
}

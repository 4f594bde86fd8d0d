/*
 * Wraps the outcome of a server action as an int code, a message and an extra string, plus
 * optional grab results (win, number, winners, remainTimes) and a comment page. Each constructor
 * copies from one result type. A null source leaves every field at its default: 0 for ints and
 * null for references. The comment-result constructor also turns the returned comment into an
 * ArticleComment via ArticleBuilder and stores its JSON in extra.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinMeta;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.List;

public class ActionMessage {

	/**
	 * Grab outcome codes, all negative and 1000 apart, so none equals 0 or another.
	 */
	public static final int GRAB_ERROR_CODE_END = -1000;
	public static final int GRAB_ERROR_CODE_NOT_BEGIN = -2000;
	public static final int GRAB_ERROR_CODE_NO_JION = -3000;
	public static final int GRAB_ERROR_CODE_NO_SHARE = -4000; // 未分享

	int code;
	/**
	 * No constructor fills winCount; only setWinCount changes it.
	 */
	int winCount;
	String message;
	/**
	 * The meaning depends on the constructor used: the action result's getCode string, the SMS
	 * result's verify value, or the serialized comment JSON.
	 */
	String extra;
	GrabWinMeta win;
	int number;
	List<GrabWinnerMeta> winners;
	int remainTimes;
	CommentBvos cmts;

	/**
	 * code comes from getResult(), while the string from getCode() goes to extra, not to code.
	 */
	public ActionMessage(VoActionResult result) {
		super();
		if (result == null)
			return;
		code = result.getResult();
		message = result.getMessage();
		extra = result.getCode();
	}

	public ActionMessage(VoSendSmsResult result) {
		super();
		if (result == null)
			return;
		code = result.getResult();
		message = result.getMessage();
		extra = result.getVerify();
	}

	/**
	 * Leaves extra and all grab fields at their defaults.
	 */
	public ActionMessage(int res, String msg) {
		super();
		this.code = res;
		this.message = msg;
	}

	/**
	 * Every plain field is copied before the try block, so a failed conversion below still leaves
	 * code, message and the grab data set.
	 */
	public ActionMessage(ArticleCommentResult cmmt) {
		super();
		if (cmmt == null)
			return;
		code = cmmt.getCode();
		message = cmmt.getMessage();
		win = cmmt.getWin();
		number = cmmt.getNumber();
		winners = cmmt.getWinners();
		this.remainTimes = cmmt.getRemainTimes();
		this.cmts = cmmt.getCmts();

		// Any exception from transform or writeValue is caught and dropped, which leaves extra
		// null.
		try {
			ArticleComment cmt = null;
			cmt = ArticleBuilder.transform(cmmt.getComment());
			extra = JsonWriter.writeValue(cmt);
		} catch (Exception ex) {
		}
	}

	/**
	 * Leaves every field at its default, to be filled through the setters.
	 */
	public ActionMessage() {
		super();
	}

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

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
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

	public int getWinCount() {
		return winCount;
	}

	public void setWinCount(int winCount) {
		this.winCount = winCount;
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

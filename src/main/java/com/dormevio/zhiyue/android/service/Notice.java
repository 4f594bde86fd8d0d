package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushes that share one notification: all pushes of one chat, or of one other kind. The
 * notification shows the newest push, or the count when several arrived.
 */
public class Notice {

	/**
	 * How a push is shown; the name is also the notification's tag.
	 */
	public enum ShowType {
		NEW_MESSAGE, COMMENT_REPLY, SYSTEM_MESSAGE, ARTICLE, COUPON, ORDER, SHOPER, GROUP_PRODUCT_NOTICE, CONTRIB, OTHER
	}

	final ShowType showType;
	final List<PushVO> pushes = new ArrayList<PushVO>();
	/**
	 * Stays -1 until the first push is added.
	 */
	int lastNoticeId = -1;

	public Notice(ShowType showType) {
		this.showType = showType;
	}

	public ShowType getShowType() {
		return showType;
	}

	void add(PushVO pushVO, int noticeId) {
		// Pushes keep their arrival order, so the last one is the newest.
		pushes.add(pushVO);
		lastNoticeId = noticeId;
	}

	public int getLastNoticeId() {
		return lastNoticeId;
	}

	public int getCount() {
		return pushes.size();
	}

	/**
	 * The push the notification opens: the newest one.
	 */
	public PushVO megerToPush() {
		// Null when no push was added.
		return pushes.isEmpty() ? null : pushes.get(pushes.size() - 1);
	}

	/**
	 * The newest push's text, led by the count when there are several: "[3条]你有新消息".
	 */
	public String formatMessage() {
		PushVO last = megerToPush();
		// A null message counts as empty, and a single push gets no count prefix.
		String msg = last == null || last.getMsg() == null ? "" : last.getMsg();
		if (pushes.size() > 1) {
			return "[" + pushes.size() + "条]" + msg;
		}
		return msg;
	}
}

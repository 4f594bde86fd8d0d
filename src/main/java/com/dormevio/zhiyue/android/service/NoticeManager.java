package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.HashMap;
import java.util.Map;

/**
 * The history of the pushes shown since it was last cleared, grouped into notices: a chat's
 * pushes by chat, every other push by how it is shown.
 */
public class NoticeManager {

	final Map<String, Notice> notices = new HashMap<String, Notice>();

	/**
	 * Null, and types with no case here such as BAN and VIPCENTER, all fall to OTHER.
	 */
	public static Notice.ShowType getNoticeShowType(NoticeType noticeType) {
		if (noticeType == null) {
			return Notice.ShowType.OTHER;
		}
		switch (noticeType) {
		case CHATTING:
		case GROUP_CHATTING_MESSAGE:
			return Notice.ShowType.NEW_MESSAGE;
		case SYSTEM_COMMENT_REPLY:
			return Notice.ShowType.COMMENT_REPLY;
		case SYSTEM_MESSAGE:
		case SIGN_IN_NOTICE:
			return Notice.ShowType.SYSTEM_MESSAGE;
		case ARTICLE:
			return Notice.ShowType.ARTICLE;
		case COUPON:
			return Notice.ShowType.COUPON;
		case ORDER:
			return Notice.ShowType.ORDER;
		case SHOPER:
			return Notice.ShowType.SHOPER;
		case GROUP_PRODUCT_NOTICE:
			return Notice.ShowType.GROUP_PRODUCT_NOTICE;
		case CONTRIB:
		case COMMUNITY:
			return Notice.ShowType.CONTRIB;
		default:
			return Notice.ShowType.OTHER;
		}
	}

	/**
	 * Each chat gets its own notice by task id, e.g. "NEW_MESSAGE_42". Every other push shares one
	 * notice per show type, e.g. "ARTICLE", and an unknown type number keys as "OTHER".
	 */
	static String key(PushVO pushVO) {
		NoticeType noticeType = NoticeType.getNoticeType(pushVO.getType());
		Notice.ShowType showType = getNoticeShowType(noticeType);
		if (showType == Notice.ShowType.NEW_MESSAGE) {
			return showType + "_" + pushVO.getTaskid();
		}
		return showType.toString();
	}

	/**
	 * The notice the push would join; null when none is held.
	 */
	public synchronized Notice get(PushVO pushVO) {
		return notices.get(key(pushVO));
	}

	/**
	 * Adds the push to its notice, starting one when needed; the notice is then shown under the
	 * given notification id.
	 */
	public synchronized Notice add(PushVO pushVO, int noticeId) {
		String key = key(pushVO);
		Notice notice = notices.get(key);
		if (notice == null) {
			// The show type is worked out as in key, so a notice's type matches its key.
			notice = new Notice(getNoticeShowType(NoticeType.getNoticeType(pushVO.getType())));
			notices.put(key, notice);
		}
		notice.add(pushVO, noticeId);
		return notice;
	}

	/**
	 * Pushes after this start new notices, counting from one again.
	 */
	public synchronized void clear() {
		notices.clear();
	}
}

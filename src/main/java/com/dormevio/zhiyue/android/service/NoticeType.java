package com.dormevio.zhiyue.android.service;

/**
 * The kinds of push messages, by the type number the push carries. MAX is a bound, never a push.
 */
public enum NoticeType {
	ARTICLE(1), // 文章
	CHATTING(2), // 私信
	SYSTEM_MESSAGE(3), // 系统消息
	CONTRIB(4), // 投稿
	COUPON(5), // 优惠券
	BAN(6), // 封禁
	ORDER(7), // 买家订单
	SHOPER(8), // 商家订单
	GROUP_CHATTING_MESSAGE(9), // 群聊
	GROUP_PRODUCT_NOTICE(10), // 团购商品
	SIGN_IN_NOTICE(11), // 签到提醒
	SYSTEM_COMMENT_REPLY(12), // 评论回复
	COMMUNITY(13), // 社区
	VIPCENTER(14), // 个人中心
	/**
	 * -1 matches no push number, and getNoticeType skips MAX anyway.
	 */
	MAX(-1);

	final int type;

	NoticeType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns null for a number no push type has.
	 */
	public static NoticeType getNoticeType(int type) {
		for (NoticeType noticeType : values()) {
			// A linear scan; if two constants shared a number, the first would win.
			if (noticeType != MAX && noticeType.type == type) {
				return noticeType;
			}
		}
		return null;
	}
}

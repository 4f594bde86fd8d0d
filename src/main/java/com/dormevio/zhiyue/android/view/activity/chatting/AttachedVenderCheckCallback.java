/*
 * Both callbacks accept any object; a Jump replaces the pending message, and anything else leaves
 * it as it is. onAnonymous stores the message and opens the log-in screen with a request code
 * picked by the message kind; onNotAnonymous takes the pending message, clears it and opens its
 * screen. Chat kinds open the chat list for the push's task id, contributions open their own
 * screen, and every other kind opens the VIP centre with the kind's ordinal.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

/**
 * Opens the screen a tapped push message points to (chat, VIP centre messages, contribution
 * messages) once the user is signed in. An anonymous user is sent to log in first; the pending
 * message is kept, so onNotAnonymous(null) after the log-in carries on with it.
 */
public class AttachedVenderCheckCallback implements VenderLoader.AnonymousCheckCallback {

	/**
	 * A push message waiting for its screen.
	 */
	public static class Jump {
		final NoticeType noticeType;
		final PushVO push;

		public Jump(NoticeType noticeType, PushVO push) {
			this.noticeType = noticeType;
			this.push = push;
		}
	}

	final Activity activity;
	/**
	 * Request codes supplied by the caller: onAnonymous picks one for the log-in screen, and the
	 * VIP centre is started with REQUEST_FOR_VIPCENTER_FLAG.
	 */
	final int REQUEST_LOGIN_FOR_CHAT_FLAG;
	final int REQUEST_FOR_VIPCENTER_FLAG;
	final int REQUEST_FOR_CONTRIB_FLAG;
	Jump pending;

	public AttachedVenderCheckCallback(Activity activity, int requestLoginForChatFlag,
			int requestForVipCenterFlag, int requestForContribFlag) {
		this.activity = activity;
		this.REQUEST_LOGIN_FOR_CHAT_FLAG = requestLoginForChatFlag;
		this.REQUEST_FOR_VIPCENTER_FLAG = requestForVipCenterFlag;
		this.REQUEST_FOR_CONTRIB_FLAG = requestForContribFlag;
	}

	@Override
	public void onNotAnonymous(Object obj) {
		if (obj instanceof Jump)
			pending = (Jump) obj;
		Jump jump = pending;
		// Cleared before dispatch, so a later call without a Jump opens the plain chat list
		// instead of reopening this message.
		pending = null;
		if (jump == null) {
			// 没有待处理的消息时进入会话列表
			ChattingActivityFactory.startChattingList(activity, "消息", null, false);
			return;
		}
		switch (jump.noticeType) {
		case CHATTING:
		case GROUP_CHATTING_MESSAGE:
			// A chat is a group chat when the notice kind says so, or when a CHATTING push carries
			// "group" as its article content.
			boolean isGroup = jump.noticeType == NoticeType.GROUP_CHATTING_MESSAGE
					|| StringUtils.equals(jump.push.getArticleContent(), "group");
			ChattingActivityFactory.startChattingList(activity, "消息", jump.push.getTaskid(), isGroup);
			break;
		case CONTRIB:
			ContribMessageActivity.start(activity, true);
			break;
		default:
			// 系统消息、评论回复、优惠券、签到提醒都在个人中心里查看
			VipCenterActivity.start(activity, new VipCenterActivity.Meta(jump.noticeType.ordinal()),
					REQUEST_FOR_VIPCENTER_FLAG);
			break;
		}
	}

	@Override
	public void onAnonymous(Object obj) {
		if (obj instanceof Jump)
			pending = (Jump) obj;
		// With no pending message the chat log-in code is used.
		int requestCode = REQUEST_LOGIN_FOR_CHAT_FLAG;
		if (pending != null) {
			switch (pending.noticeType) {
			case CHATTING:
			case GROUP_CHATTING_MESSAGE:
				requestCode = REQUEST_LOGIN_FOR_CHAT_FLAG;
				break;
			case CONTRIB:
				requestCode = REQUEST_FOR_CONTRIB_FLAG;
				break;
			default:
				requestCode = REQUEST_FOR_VIPCENTER_FLAG;
				break;
			}
		}
		VipLoginActivity.startForResult(activity, requestCode);
	}
}

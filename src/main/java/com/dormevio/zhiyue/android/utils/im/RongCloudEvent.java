/*
 * Listens for incoming chat messages and keeps the chat unread badge current. One shared instance,
 * created on the first getInstance call, serves as the receive listener. onReceived either tells
 * the application that a message arrived for the open chat, or asks the chat client for the total
 * unread count and broadcasts it as the chat badge value.
 */
package com.dormevio.zhiyue.android.utils.im;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.badge.BadgeAction;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.badge.BadgeType;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * 聊天的事件：收到消息时通知正在聊天的界面，并更新未读数徽标
 */
public class RongCloudEvent implements RongIMClient.OnReceiveMessageListener {

	private static final String TAG = "RongCloudEvent";
	/**
	 * Created lazily under the class lock in getInstance and never replaced.
	 */
	private static RongCloudEvent instance;

	public interface IChattingMessageCountHandle {
		void handle(int count);
	}

	public static synchronized RongCloudEvent getInstance() {
		if (instance == null) {
			instance = new RongCloudEvent();
		}
		return instance;
	}

	/**
	 * 某个会话的未读数
	 */
	public void getChattingClipCount(Conversation.ConversationType type, String targetId,
			final IChattingMessageCountHandle handle) {
		RongIMClient.getInstance().getUnreadCount(type, targetId, new RongIMClient.ResultCallback<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				// The result arrives asynchronously. A null count becomes 0, and on error handle
				// is never called.
				handle.handle(count == null ? 0 : count);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d(TAG, "unread count failed: " + errorCode.getMessage());
			}
		});
	}

	/**
	 * 重新取全部未读数，设到聊天徽标上
	 */
	public void resetChattingMessageCount(final boolean propagate) {
		final ZhiyueApplication application = ZhiyueApplication.getApplication();
		if (application == null) {
			return;
		}
		RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				// SET replaces the badge value with the total rather than adding to it.
				BadgeBroadcast.broadcast(application, BadgeAction.SET, count == null ? 0 : count,
						BadgeType.chat_rong_im, propagate);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d(TAG, "total unread failed: " + errorCode.getMessage());
			}
		});
	}

	/**
	 * 收到聊天消息：正在和对方聊天时交给聊天界面，否则更新未读数
	 */
	@Override
	public boolean onReceived(Message message, int left) {
		ZhiyueApplication application = ZhiyueApplication.getApplication();
		if (application == null || application.getAppContext() == null) {
			return false;
		}
		// Group messages use the group's target id, and all other types use the sender's user id,
		// as the key passed to isChattingWith.
		String from = message.getConversationType() == Conversation.ConversationType.GROUP ? message.getTargetId()
				: message.getSenderUserId();
		if (application.isChattingWith(from)) {
			application.onNewChattingMessage();
		} else if (left == 0) {
			resetChattingMessageCount(true);
		}
		return false;
	}
}

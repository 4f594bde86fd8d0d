/*
 * Wraps the chat SDK: per-process setup, connecting with a user's chat token, opening chat
 * screens, and passing blacklist, notification and message-clearing calls straight to the client.
 * connect refreshes the unread badge through RongCloudEvent once connected. The article variant of
 * startPrivateChatting saves the talk topic in the background before opening the chat.
 */
package com.dormevio.zhiyue.android.utils.im;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 对融云聊天的封装：初始化、连接、打开会话、黑名单和会话设置
 */
public class RongCloudWrapper {

	private static final String TAG = "RongCloudWrapper";
	/**
	 * Type string saved with the talk record when a chat is about an article.
	 */
	static final String TALK_ABOUT_ARTICLE = "article";

	public interface ConnectCallback {
		void onSuccess();

		void onFailed();
	}

	/**
	 * 推送进程只初始化；主进程还接收消息
	 */
	public static void init(ZhiyueApplication application, boolean pushProcess) {
		RongIM.init(application);
		if (!pushProcess) {
			RongIMClient.setOnReceiveMessageListener(RongCloudEvent.getInstance());
		}
	}

	/**
	 * 用用户的聊天token连接
	 */
	public static void connect(String token, final User user, final ConnectCallback callback) {
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				// The user is used only for this log line and may be null.
				Log.d(TAG, "connected as " + userId + (user != null ? " (" + user.getName() + ")" : ""));
				// Refreshes the badge as soon as the connection is up, with propagate set as
				// onReceived also does.
				RongCloudEvent.getInstance().resetChattingMessageCount(true);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				// Errors and a rejected token both end in onFailed. A null callback leaves only
				// the log line.
				Log.d(TAG, "connect failed: " + errorCode.getMessage());
				if (callback != null) {
					callback.onFailed();
				}
			}

			@Override
			public void onTokenIncorrect() {
				Log.d(TAG, "token incorrect");
				if (callback != null) {
					callback.onFailed();
				}
			}
		});
	}

	public static void startChattingList(Context context) {
		RongIM.getInstance().startConversationList(context);
	}

	public static void startPrivateChatting(Context context, String targetId, String title) {
		RongIM.getInstance().startPrivateChat(context, targetId, title);
	}

	/**
	 * 就一篇文章和对方私聊：先记下这次聊的文章（聊天界面上方会显示它），再打开会话
	 */
	public static void startPrivateChatting(final Context context, final String targetId, final String title,
			final String articleId, final String summary) {
		// A blank article id skips the background save and opens the chat at once.
		if (StringUtils.isBlank(articleId)) {
			startPrivateChatting(context, targetId, title);
			return;
		}
		// The model is taken on the calling thread before the task starts. addTalkPost then runs
		// in doInBackground with the current user id, the target and the article.
		final ZhiyueModel model = ZhiyueApplication.getApplication().getZhiyueModel();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					model.addTalkPost(model.getUserId(), targetId, articleId, TALK_ABOUT_ARTICLE);
				} catch (Exception e) {
					// A failed save is only logged, and summary is used just for this message. The
					// chat still opens.
					Log.d(TAG, "talk about " + articleId + " (" + summary + ") not saved: " + e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs after the save attempt whether it succeeded or not, so whenever saving
				// works the topic is stored before the chat screen appears.
				startPrivateChatting(context, targetId, title);
			}
		}.execute();
	}

	public static void startGroupChatting(Context context, String targetId, String title) {
		RongIM.getInstance().startGroupChat(context, targetId, title);
	}

	/**
	 * add为true时加入黑名单，否则移出
	 */
	public static void addBlack(String userId, boolean add, RongIMClient.OperationCallback callback) {
		// add chooses between the two client calls, and the callback gets the result of whichever
		// one ran.
		if (add) {
			RongIMClient.getInstance().addToBlacklist(userId, callback);
		} else {
			RongIMClient.getInstance().removeFromBlacklist(userId, callback);
		}
	}

	public static void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		RongIMClient.getInstance().getConversationNotificationStatus(type, targetId, callback);
	}

	public static void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status,
			RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		RongIMClient.getInstance().setConversationNotificationStatus(type, targetId, status, callback);
	}

	public static void clearMessages(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().clearMessages(type, targetId, callback);
	}
}

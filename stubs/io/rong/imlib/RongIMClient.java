// Stand-in for the RongCloud chat SDK's client (io.rong.imlib.RongIMClient) together with the chat service it talks
// to, kept in this process. connect(token) signs a user in; the token stands for the user id (the app's server
// hands out the user's IM token). Each user has conversations, messages, unread counts, per-conversation
// notification settings and a blacklist. A private message goes to both users' conversations unless the receiver
// blacklisted the sender; deliver() plays another user or the server sending to a user. Answers come on the main
// thread, as the SDK's do; every call but connect needs a signed-in user.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN(-1, "未知错误"),
		NOT_CONNECTED(-2, "尚未连接聊天服务"),
		TOKEN_INCORRECT(31004, "Token 无效"),
		PARAMETER_ERROR(33003, "参数错误"),
		REJECTED_BY_BLACKLIST(405, "已被对方加入黑名单");

		private final int value;
		private final String message;

		ErrorCode(int value, String message) {
			this.value = value;
			this.message = message;
		}

		public int getValue() {
			return value;
		}

		public String getMessage() {
			return message;
		}
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	/** onSuccess gets the signed-in user's id. */
	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public interface OnReceiveMessageListener {
		/** left: how many more messages follow in this batch. */
		boolean onReceived(Message message, int left);
	}

	private static final class Store {
		final Map<String, Conversation> conversations = new LinkedHashMap<String, Conversation>();
		final Map<String, List<Message>> messages = new HashMap<String, List<Message>>();
		final Set<String> blacklist = new HashSet<String>();
	}

	private static final RongIMClient instance = new RongIMClient();
	private static final Map<String, Store> stores = new HashMap<String, Store>();
	private static int nextMessageId = 1;
	private static Context appContext;
	private static String appKey;
	private static OnReceiveMessageListener receiveListener;
	private static final List<OnReceiveMessageListener> kitListeners = new ArrayList<OnReceiveMessageListener>();

	private String currentUserId;

	private RongIMClient() {
	}

	public static void init(Context context) {
		init(context, null);
	}

	public static synchronized void init(Context context, String key) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		appKey = key;
	}

	public static RongIMClient getInstance() {
		return instance;
	}

	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		final boolean valid = token != null && token.trim().length() > 0;
		synchronized (RongIMClient.class) {
			instance.currentUserId = valid ? token.trim() : null;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (valid) {
					callback.onSuccess(token.trim());
				} else {
					callback.onTokenIncorrect();
				}
			}
		});
		return instance;
	}

	public static synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveListener = listener;
	}

	/** For the kit's screens, which refresh on new messages besides the app's listener. */
	public static synchronized void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
		kitListeners.add(listener);
	}

	public static synchronized void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
		kitListeners.remove(listener);
	}

	public synchronized String getCurrentUserId() {
		return currentUserId;
	}

	/** Signs the user out; their conversations stay with the service. */
	public synchronized void disconnect() {
		currentUserId = null;
	}

	public void logout() {
		disconnect();
	}

	public void getConversationList(ResultCallback<List<Conversation>> callback,
			final Conversation.ConversationType... types) {
		final List<Conversation> list = new ArrayList<Conversation>();
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			List<Conversation.ConversationType> wanted = types == null || types.length == 0 ? null : Arrays.asList(types);
			for (Conversation c : store.conversations.values()) {
				if (wanted == null || wanted.contains(c.getConversationType())) {
					list.add(c);
				}
			}
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.getSentTime(), a.getSentTime());
			}
		});
		succeed(callback, list);
	}

	/** The conversation's last count messages, oldest first. */
	public void getHistoryMessages(Conversation.ConversationType type, String targetId, int count,
			ResultCallback<List<Message>> callback) {
		List<Message> result;
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			List<Message> all = store.messages.get(key(type, targetId));
			result = all == null ? new ArrayList<Message>()
					: new ArrayList<Message>(all.subList(Math.max(0, all.size() - count), all.size()));
		}
		succeed(callback, result);
	}

	public void sendMessage(Conversation.ConversationType type, String targetId, String text,
			ResultCallback<Message> callback) {
		Message sent;
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			if (targetId == null || text == null || text.length() == 0) {
				error(callback, ErrorCode.PARAMETER_ERROR);
				return;
			}
			if (type == Conversation.ConversationType.PRIVATE && store(targetId).blacklist.contains(currentUserId)) {
				error(callback, ErrorCode.REJECTED_BY_BLACKLIST);
				return;
			}
			sent = new Message(nextMessageId++, type, targetId, currentUserId, text, System.currentTimeMillis());
			add(store, sent, false);
		}
		if (type == Conversation.ConversationType.PRIVATE) {
			deliver(type, currentUserId, currentUserId, text, targetId);
		}
		succeed(callback, sent);
	}

	/**
	 * A message reaching user toUserId in the conversation (type, targetId), sent by senderUserId: another user's
	 * private message (targetId = the sender) or a group's. The signed-in receiver's listener hears of it.
	 */
	public static void deliver(Conversation.ConversationType type, String targetId, String senderUserId,
			String text, String toUserId) {
		final Message received;
		final List<OnReceiveMessageListener> listeners = new ArrayList<OnReceiveMessageListener>();
		synchronized (RongIMClient.class) {
			Store store = store(toUserId);
			if (type == Conversation.ConversationType.PRIVATE && store.blacklist.contains(senderUserId)) {
				return;
			}
			received = new Message(nextMessageId++, type, targetId, senderUserId, text, System.currentTimeMillis());
			add(store, received, true);
			if (toUserId.equals(instance.currentUserId)) {
				if (receiveListener != null) {
					listeners.add(receiveListener);
				}
				listeners.addAll(kitListeners);
			}
		}
		if (!listeners.isEmpty()) {
			post(new Runnable() {
				@Override
				public void run() {
					for (OnReceiveMessageListener listener : listeners) {
						listener.onReceived(received, 0);
					}
				}
			});
		}
	}

	public void clearMessages(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			String k = key(type, targetId);
			boolean had = store.messages.remove(k) != null;
			Conversation c = store.conversations.get(k);
			if (c != null) {
				c.setLatestMessage(null);
				c.setUnreadMessageCount(0);
			}
			succeed(callback, had);
		}
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
			ResultCallback<Boolean> callback) {
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			Conversation c = store.conversations.get(key(type, targetId));
			if (c != null) {
				c.setUnreadMessageCount(0);
			}
			succeed(callback, c != null);
		}
	}

	public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			Conversation c = store.conversations.get(key(type, targetId));
			succeed(callback, c == null ? 0 : c.getUnreadMessageCount());
		}
	}

	/** Unread messages in all conversations that notify. */
	public void getTotalUnreadCount(ResultCallback<Integer> callback) {
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			int total = 0;
			for (Conversation c : store.conversations.values()) {
				if (c.getNotificationStatus() == Conversation.ConversationNotificationStatus.NOTIFY) {
					total += c.getUnreadMessageCount();
				}
			}
			succeed(callback, total);
		}
	}

	public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			succeed(callback, conversation(store, type, targetId).getNotificationStatus());
		}
	}

	public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
			Conversation.ConversationNotificationStatus status,
			ResultCallback<Conversation.ConversationNotificationStatus> callback) {
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				fail(callback);
				return;
			}
			conversation(store, type, targetId).setNotificationStatus(status);
			succeed(callback, status);
		}
	}

	public void addToBlacklist(String userId, OperationCallback callback) {
		changeBlacklist(userId, true, callback);
	}

	public void removeFromBlacklist(String userId, OperationCallback callback) {
		changeBlacklist(userId, false, callback);
	}


	private void changeBlacklist(String userId, boolean add, final OperationCallback callback) {
		final ErrorCode error;
		synchronized (RongIMClient.class) {
			Store store = current();
			if (store == null) {
				error = ErrorCode.NOT_CONNECTED;
			} else if (userId == null || userId.length() == 0) {
				error = ErrorCode.PARAMETER_ERROR;
			} else {
				error = null;
				if (add) {
					store.blacklist.add(userId);
				} else {
					store.blacklist.remove(userId);
				}
			}
		}
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (error == null) {
						callback.onSuccess();
					} else {
						callback.onError(error);
					}
				}
			});
		}
	}

	private Store current() {
		return currentUserId == null ? null : store(currentUserId);
	}

	private static Store store(String userId) {
		Store s = stores.get(userId);
		if (s == null) {
			s = new Store();
			stores.put(userId, s);
		}
		return s;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.getName() + "/" + targetId;
	}

	private static Conversation conversation(Store store, Conversation.ConversationType type, String targetId) {
		String k = key(type, targetId);
		Conversation c = store.conversations.get(k);
		if (c == null) {
			c = new Conversation(type, targetId);
			c.setConversationTitle(targetId);
			store.conversations.put(k, c);
		}
		return c;
	}

	private static void add(Store store, Message m, boolean unread) {
		String k = key(m.getConversationType(), m.getTargetId());
		List<Message> list = store.messages.get(k);
		if (list == null) {
			list = new ArrayList<Message>();
			store.messages.put(k, list);
		}
		list.add(m);
		Conversation c = conversation(store, m.getConversationType(), m.getTargetId());
		c.setLatestMessage(m);
		if (unread) {
			c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
		}
	}

	private static <T> void succeed(final ResultCallback<T> callback, final T value) {
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(value);
				}
			});
		}
	}

	private static void fail(ResultCallback<?> callback) {
		error(callback, ErrorCode.NOT_CONNECTED);
	}

	private static void error(final ResultCallback<?> callback, final ErrorCode code) {
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onError(code);
				}
			});
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}

// Stand-in for the RongCloud chat SDK's conversation (io.rong.imlib.model.Conversation): one chat with a user or a
// group as the chat service keeps it for the signed-in user.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		NONE(0, "none"), PRIVATE(1, "private"), DISCUSSION(2, "discussion"), GROUP(3, "group"),
		CHATROOM(4, "chatroom"), CUSTOMER_SERVICE(5, "customer_service"), SYSTEM(6, "system");

		private final int value;
		private final String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		/** The type with this value; NONE for an unknown one. */
		public static ConversationType setValue(int value) {
			for (ConversationType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return NONE;
		}
	}

	public enum ConversationNotificationStatus {
		DO_NOT_DISTURB(0), NOTIFY(1);

		private final int value;

		ConversationNotificationStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static ConversationNotificationStatus setValue(int value) {
			return value == 0 ? DO_NOT_DISTURB : NOTIFY;
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private int unreadMessageCount;
	private Message latestMessage;
	private ConversationNotificationStatus notificationStatus = ConversationNotificationStatus.NOTIFY;

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public Message getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(Message latestMessage) {
		this.latestMessage = latestMessage;
	}

	public long getSentTime() {
		return latestMessage == null ? 0 : latestMessage.getSentTime();
	}

	public ConversationNotificationStatus getNotificationStatus() {
		return notificationStatus;
	}

	public void setNotificationStatus(ConversationNotificationStatus notificationStatus) {
		this.notificationStatus = notificationStatus;
	}
}

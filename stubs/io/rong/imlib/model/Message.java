// Stand-in for the RongCloud chat SDK's message (io.rong.imlib.model.Message): a text sent in a conversation.
package io.rong.imlib.model;

public class Message {

	private final int messageId;
	private final Conversation.ConversationType conversationType;
	private final String targetId;
	private final String senderUserId;
	private final String content;
	private final long sentTime;

	public Message(int messageId, Conversation.ConversationType conversationType, String targetId,
			String senderUserId, String content, long sentTime) {
		this.messageId = messageId;
		this.conversationType = conversationType;
		this.targetId = targetId;
		this.senderUserId = senderUserId;
		this.content = content;
		this.sentTime = sentTime;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	/** The conversation's target as the receiver sees it (the sender for a private chat, else the group). */
	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public String getContent() {
		return content;
	}

	public long getSentTime() {
		return sentTime;
	}
}

package com.dormevio.zhiyue.android.view.activity.chatting;

/**
 * Live updates of the chat on screen.
 */
public class RealtimeChatting {

	/**
	 * Told when a new message from the user being chatted with arrives.
	 */
	public interface NewMessageListener {
		/**
		 * The call carries no message, only the fact that one arrived.
		 */
		void onNewMessage();
	}
}

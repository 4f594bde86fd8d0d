// Stand-in for the RongCloud chat UI kit's entry (io.rong.imkit.RongIM): sets up and connects the chat client and
// opens chat screens the way the kit does, with an ACTION_VIEW intent for rong://<package>/conversation/<type>
// ?targetId=..&title=.. or rong://<package>/conversationlist, which the app's chat activities answer.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RongIM {

	private static final RongIM instance = new RongIM();

	private RongIM() {
	}

	public static void init(Context context) {
		RongIMClient.init(context);
	}

	public static void init(Context context, String appKey) {
		RongIMClient.init(context, appKey);
	}

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	public void logout() {
		RongIMClient.getInstance().logout();
	}

	public void startPrivateChat(Context context, String targetId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
	}

	public void startGroupChat(Context context, String groupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, groupId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title == null ? "" : title).build();
		start(context, uri);
	}

	public void startConversationList(Context context) {
		start(context, Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversationlist").build());
	}

	private static void start(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}

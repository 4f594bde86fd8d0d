/*
 * Opens another user's page with their id, name and the send-as-finish flag, and gives that page
 * readers for the same three extras.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.vip.OtherUserInfoActivity;

/**
 * Opens another user's page. sendAsFinish: the page was opened from a chat with that user, so its
 * "send message" button just goes back to the chat.
 */
public class UserInfoActivityFactory {
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_SEND_AS_FINISH = "send_as_finish";

	public static void start(Context context, String userId, boolean sendAsFinish) {
		// The short form passes no name, so getUserName returns null for a page opened this way.
		start(context, userId, null, null, sendAsFinish);
	}

	public static void start(Context context, String userId, String avatar, String userName, boolean sendAsFinish) {
		Intent intent = new Intent(context, OtherUserInfoActivity.class);
		intent.putExtra(KEY_USER_ID, userId);
		intent.putExtra(KEY_USER_NAME, userName);
		intent.putExtra(KEY_SEND_AS_FINISH, sendAsFinish);
		// Starting from a non-Activity context, such as the application, needs the new-task flag
		// because there is no current task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getUserId(Intent intent) {
		return intent.getStringExtra(KEY_USER_ID);
	}

	public static String getUserName(Intent intent) {
		return intent.getStringExtra(KEY_USER_NAME);
	}

	/**
	 * False when the extra is absent, so the page keeps its ordinary send behaviour unless a chat
	 * asked otherwise.
	 */
	public static boolean getSendAsFinish(Intent intent) {
		return intent.getBooleanExtra(KEY_SEND_AS_FINISH, false);
	}
}

/*
 * Builds the intent that opens a group's member page with the group id and name as extras, and
 * reads those extras back, using the same key constants on both sides.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;

/**
 * Opens the member list of a group.
 */
public class GroupPeopleInfoActivityFactory {
	/**
	 * These are the same key strings that GroupInfoActivityFactory uses, but each factory reads
	 * only the intents it builds itself.
	 */
	private static final String GROUP_ID = "groupId";
	private static final String GROUP_NAME = "groupName";

	public static void start(Activity activity, String groupId, String groupName) {
		Intent intent = new Intent(activity, GroupPeopleInfoActivity.class);
		intent.putExtra(GROUP_ID, groupId);
		intent.putExtra(GROUP_NAME, groupName);
		activity.startActivity(intent);
	}

	/**
	 * Id and name are taken from the meta, so a null meta throws a NullPointerException here.
	 */
	public static void start(Activity activity, GroupMeta meta) {
		start(activity, meta.getId(), meta.getName());
	}

	/**
	 * Returns null when the intent has no such extra.
	 */
	public static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUP_ID);
	}

	public static String getGroupName(Intent intent) {
		return intent.getStringExtra(GROUP_NAME);
	}
}

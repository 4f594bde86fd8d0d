package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

/**
 * Opens a group's information page, either with the group already loaded (as JSON in the
 * intent) or with its id only, and reads those values back.
 */
public class GroupInfoActivityFactory {
	/**
	 * These keys must match the ones GroupInfoActivity reads back through the getters below.
	 */
	private static final String GROUP_META = "groupMeta";
	private static final String GROUP_ID = "groupId";
	private static final String GROUP_NAME = "groupName";
	private static final String GROUP_AVATAR = "groupAvatar";
	private static final String GROUP_JOINED = "groupJoined";

	/**
	 * Only the id is sent, so getGroupMeta returns null and the page must load the group itself.
	 */
	public static void start(Activity activity, String groupId) {
		Intent intent = new Intent(activity, GroupInfoActivity.class);
		intent.putExtra(GROUP_ID, groupId);
		activity.startActivity(intent);
	}

	/**
	 * The group goes into the intent as JSON; if it cannot be written, the page loads it by id.
	 */
	public static void startForResult(Activity activity, GroupMeta meta, int requestCode) {
		Intent intent = new Intent(activity, GroupInfoActivity.class);
		try {
			intent.putExtra(GROUP_META, JsonWriter.writeValue(meta));
		} catch (Exception e) {
			// As a fallback, id, name and image id go in separately so the page can show something
			// while it loads by id.
			intent.putExtra(GROUP_ID, meta.getId());
			intent.putExtra(GROUP_NAME, meta.getName());
			intent.putExtra(GROUP_AVATAR, meta.getImageId());
		}
		activity.startActivityForResult(intent, requestCode);
	}

	public static GroupMeta getGroupMeta(Intent intent) {
		String json = intent.getStringExtra(GROUP_META);
		// A blank or unreadable value gives null, the same as when the group was opened by id
		// only.
		if (StringUtils.isBlank(json))
			return null;
		try {
			return JsonParser.getValueEx(json, GroupMeta.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getGroupId(Intent intent) {
		return intent.getStringExtra(GROUP_ID);
	}

	public static String getGroupName(Intent intent) {
		return intent.getStringExtra(GROUP_NAME);
	}

	public static String getAvatar(Intent intent) {
		return intent.getStringExtra(GROUP_AVATAR);
	}

	/**
	 * Nothing here puts GROUP_JOINED. hasGroupJoined tells an absent value apart from false, which
	 * getGroupJoined cannot do.
	 */
	public static boolean hasGroupJoined(Intent intent) {
		return intent.hasExtra(GROUP_JOINED);
	}

	public static boolean getGroupJoined(Intent intent) {
		return intent.getBooleanExtra(GROUP_JOINED, false);
	}
}

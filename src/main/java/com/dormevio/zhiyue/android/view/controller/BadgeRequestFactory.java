package com.dormevio.zhiyue.android.view.controller;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Broadcasts a new count for the application's BadgeRefreshables of a type (and type id, "-1" for
 * all); the application receives it with getIntentFilter and hands the count to them.
 */
public class BadgeRequestFactory {
	public static final String ACTION_BADGE_REQUEST = "com.dormevio.zhiyue.android.action.BADGE_REQUEST";

	private static final String KEY_TYPE = "type";
	private static final String KEY_TYPE_ID = "type_id";
	private static final String KEY_COUNT = "count";

	public enum Type {
		draft
	}

	public static void sendBadge(Context context, int count, Type type) {
		// "-1" addresses every refreshable of the type.
		sendBadge(context, count, type, "-1");
	}

	public static void sendBadge(Context context, int count, Type type, String typeId) {
		Intent intent = new Intent(ACTION_BADGE_REQUEST);
		intent.putExtra(KEY_TYPE, type.name());
		intent.putExtra(KEY_TYPE_ID, typeId);
		intent.putExtra(KEY_COUNT, count);
		context.sendBroadcast(intent);
	}

	public static IntentFilter getIntentFilter() {
		return new IntentFilter(ACTION_BADGE_REQUEST);
	}

	public static Type getType(Intent intent) {
		String type = intent.getStringExtra(KEY_TYPE);
		// A missing extra gives null; a name outside Type makes valueOf throw
		// IllegalArgumentException.
		return type == null ? null : Type.valueOf(type);
	}

	public static String getTypeId(Intent intent) {
		return intent.getStringExtra(KEY_TYPE_ID);
	}

	public static int getCount(Intent intent) {
		// A missing count reads as 0, which hides a BadgeRefresher.
		return intent.getIntExtra(KEY_COUNT, 0);
	}
}

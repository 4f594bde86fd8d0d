package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;

/**
 * Intents that start the app through its splash, carrying a push notice or a failed draft; the
 * get* readers use the same keys.
 */
public class SplashActivityFactory {
	private static final String KEY_NOTICE_JSON = "notice_json";
	private static final String KEY_NOTICE_TYPE = "notice_type";
	private static final String KEY_NOTICE_ID = "notice_id";
	private static final String KEY_DRAFT = "draft";

	/**
	 * For a push notification: noticeType is the NoticeType name, noticeId the notification's id.
	 */
	public static Intent buildIntentFromNotice(Context context, String noticeType, int noticeId, String noticeJson) {
		Intent intent = new Intent(context, SplashActivity.class);
		// setFlags replaces any flags. NEW_TASK is needed to start from a notification, and
		// CLEAR_TOP clears the activities above a splash already in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(KEY_NOTICE_TYPE, noticeType);
		intent.putExtra(KEY_NOTICE_ID, noticeId);
		intent.putExtra(KEY_NOTICE_JSON, noticeJson);
		return intent;
	}

	/**
	 * For a failed upload's notification; a draft that cannot be written gives a plain start.
	 */
	public static Intent buildIntentFromDraft(Context context, Draft draft) {
		Intent intent = new Intent(context, SplashActivity.class);
		// Same flags as a notice start, so both reuse the app's task the same way.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			// When writing fails, no draft extra is put and getDraft returns null.
			intent.putExtra(KEY_DRAFT, JsonWriter.writeValue(draft));
		} catch (JsonFormaterException e) {
		}
		return intent;
	}

	public static String getNoticeJson(Intent intent) {
		return intent.getStringExtra(KEY_NOTICE_JSON);
	}

	public static String getNoticeType(Intent intent) {
		return intent.getStringExtra(KEY_NOTICE_TYPE);
	}

	public static int getNoticeId(Intent intent) {
		// 0 when the extra is absent.
		return intent.getIntExtra(KEY_NOTICE_ID, 0);
	}

	public static String getDraft(Intent intent) {
		return intent.getStringExtra(KEY_DRAFT);
	}
}

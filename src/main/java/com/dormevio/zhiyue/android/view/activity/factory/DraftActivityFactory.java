/*
 * Opens the drafts box from any Context and builds the two draft broadcasts. The getIntent*
 * readers take the extras back out with the same keys. The upload-state intent carries a clip id
 * and an UploadStat, plus an article id in its three-argument form. The draft-update intent is a
 * bare action with no extras.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.view.activity.DraftActivity;

/**
 * Opens the drafts box, and builds the broadcasts about drafts: a post's upload state for the
 * screens of its column (ACTION_UPLOAD_STAT), and "the drafts changed" for the drafts box
 * (ACTION_DRAFT_UPDATE).
 */
public class DraftActivityFactory {
	public static final String ACTION_UPLOAD_STAT = "post.intent.action.UiUpdateService";
	public static final String ACTION_DRAFT_UPDATE = "post.intent.action.DraftUpdate";

	private static final String KEY_CLIP_ID = "clip_id";
	private static final String KEY_UPLOAD_STAT = "upload_stat";
	private static final String KEY_ARTICLE_ID = "article_id";

	public static void start(Context context) {
		Intent intent = new Intent(context, DraftActivity.class);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static Intent buildReceiverInetent(String clipId, UploadStat uploadStat) {
		Intent intent = new Intent(ACTION_UPLOAD_STAT);
		intent.putExtra(KEY_CLIP_ID, clipId);
		// getIntentUploadStat reads this back with getSerializableExtra and a cast.
		intent.putExtra(KEY_UPLOAD_STAT, uploadStat);
		return intent;
	}

	/**
	 * @param articleId
	 *            the post's id once uploaded
	 */
	public static Intent buildReceiverInetent(String clipId, UploadStat uploadStat, String articleId) {
		// Reuses the two-argument form, so both variants share the same action and keys.
		Intent intent = buildReceiverInetent(clipId, uploadStat);
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		return intent;
	}

	public static Intent buildReceiverIntent() {
		return new Intent(ACTION_DRAFT_UPDATE);
	}

	public static String getIntentClipId(Intent intent) {
		return intent.getStringExtra(KEY_CLIP_ID);
	}

	public static UploadStat getIntentUploadStat(Intent intent) {
		return (UploadStat) intent.getSerializableExtra(KEY_UPLOAD_STAT);
	}

	/**
	 * Null for intents built without an article id.
	 */
	public static String getIntentArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLE_ID);
	}
}

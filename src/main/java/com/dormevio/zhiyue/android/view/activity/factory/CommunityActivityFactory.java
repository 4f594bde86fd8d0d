/*
 * Packs the community screen's options into one CommunityActivity.Meta extra and starts the screen
 * from any Context. onSaveInstanceState and readMeta use the same key. A recreated activity
 * therefore restores the saved meta, and otherwise falls back to the launching intent.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.view.activity.community.CommunityActivity;

/**
 * Opens the community (contributions) screen with its CommunityActivity.Meta; readMeta gives it
 * back, saved state first.
 */
public class CommunityActivityFactory {
	private static final String KEY_META = "community_meta";

	public static void start(Context context, String title, boolean isRemote, boolean needPost,
			boolean forbidFilter, String userId, ContribProvider.ContribType contribType, boolean hasNewMessage) {
		CommunityActivity.Meta meta = new CommunityActivity.Meta(title, isRemote, needPost, forbidFilter, userId,
				contribType, hasNewMessage);
		Intent intent = new Intent(context, CommunityActivity.class);
		intent.putExtra(KEY_META, meta);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void onSaveInstanceState(CommunityActivity.Meta meta, Bundle outState) {
		if (meta != null && outState != null) {
			outState.putSerializable(KEY_META, meta);
		}
	}

	public static CommunityActivity.Meta readMeta(Activity activity, Bundle savedInstanceState) {
		CommunityActivity.Meta meta = null;
		// Saved state is read first, so the meta survives recreation. The result is null if
		// neither the bundle nor the intent holds one.
		if (savedInstanceState != null) {
			meta = (CommunityActivity.Meta) savedInstanceState.getSerializable(KEY_META);
		}
		if (meta == null) {
			meta = (CommunityActivity.Meta) activity.getIntent().getSerializableExtra(KEY_META);
		}
		return meta;
	}
}

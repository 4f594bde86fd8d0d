package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

/**
 * Starts the main screens with a MainMeta in the intent. The app's own main screen
 * (ZhiyueApplication.getCurMainActivity) gets a main meta built here, carrying the pending push
 * jump; column screens get the meta their caller built.
 */
public class MainActivityFactory {
	private static final String KEY_MAIN_META = "MAIN_META";
	/** the link the splash was started with, read by FixNavActivity */
	public static final String KEY_SPLASH_INTENT_DATA = "SPLASH_INTENT_DATA";

	/**
	 * Opens the app's main screen from the splash. A draft (from a failed upload's notification)
	 * opens the drafts box on top of it.
	 */
	public static void supperStart(Activity activity, ZhiyueApplication application, String noticeJson,
			String noticeTag, String draft, Uri data) {
		// Built fresh on each call from the app's current columns, then given the pending push
		// notice.
		MainMeta meta = buildMainMeta(application);
		meta.setNoticeJson(noticeJson);
		meta.setNoticeType(noticeTag);

		Intent intent = new Intent(activity, application.getCurMainActivity());
		intent.putExtra(KEY_MAIN_META, meta);
		// Only a splash started with a link passes it on; FixNavActivity reads it under
		// KEY_SPLASH_INTENT_DATA.
		if (data != null) {
			intent.putExtra(KEY_SPLASH_INTENT_DATA, data);
		}
		// The main screen is started first so the drafts box lands on top of it.
		activity.startActivity(intent);

		if (StringUtils.isNotBlank(draft)) {
			DraftActivityFactory.start(activity);
		}
	}

	public static void startMainFrameNotOnlyPush(Context context, MainMeta meta) {
		Intent intent = new Intent(context, MainFrameActivity.class);
		intent.putExtra(KEY_MAIN_META, meta);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startMainFrameNotOnlyPush(Context context, MainMeta meta, boolean remote) {
		// Sets the flag on the caller's meta object itself before starting.
		meta.setRemote(remote);
		startMainFrameNotOnlyPush(context, meta);
	}

	public static void onSaveInstanceState(MainMeta meta, Bundle outState) {
		// A null meta is not saved, so readMeta then falls back to the intent.
		if (meta != null && outState != null) {
			outState.putSerializable(KEY_MAIN_META, meta);
		}
	}

	/**
	 * Saved state wins over the intent; with neither, the app's main meta is built.
	 */
	public static MainMeta readMeta(Activity activity, Bundle savedInstanceState, ZhiyueApplication application) {
		MainMeta meta = null;
		if (savedInstanceState != null) {
			meta = (MainMeta) savedInstanceState.getSerializable(KEY_MAIN_META);
		}
		if (meta == null && activity.getIntent() != null) {
			meta = (MainMeta) activity.getIntent().getSerializableExtra(KEY_MAIN_META);
		}
		if (meta == null) {
			meta = buildMainMeta(application);
		}
		return meta;
	}

	/**
	 * The home feed: the app's first ordinary column, titled with the app's name.
	 */
	private static MainMeta buildMainMeta(ZhiyueApplication application) {
		MainMeta meta = new MainMeta();
		meta.setMain(true);
		// The app default show type holds unless a home column is found below.
		meta.setTitle(application.getAppChName());
		meta.setDataType(IReLoadableMainActivity.DataType.CLIP_FEED);
		meta.setShowType(application.getDefaultShowType());
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		ClipMeta home = null;
		if (clips != null) {
			for (ClipMeta clip : clips) {
				// A null column type counts as ordinary; the first match in the app's column order
				// wins.
				if (clip.getColumnType() == null || clip.getColumnType() == ClipMeta.ColumnType.normal) {
					home = clip;
					break;
				}
			}
		}
		// Without an ordinary column, the meta has no clip id or tags.
		if (home != null) {
			meta.setClipId(home.getId());
			meta.setTag(home.getFirstTag());
			meta.setTags(home.getTags());
			meta.setSub(home.getSub());
			meta.setLbs(home.isLbs());
			meta.setParams(home.getParams());
			meta.setShowType(CardLink.ShowType.getType(home.getShowType(), application.getDefaultShowType()));
		}
		return meta;
	}
}

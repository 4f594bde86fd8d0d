/*
 * Turns navigation parameters into a MainMeta and opens the main frame with it through
 * MainActivityFactory.startMainFrameNotOnlyPush, using the stored Context. Each entry point either
 * copies an existing meta and changes its tag, or builds a fresh one in buildMeta and then adjusts
 * it before launching. No state is kept besides the context.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import android.content.Context;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;

import java.util.List;
import java.util.Map;

public class Reloader implements IReLoadableMainActivity {
	private final Context context;
	private static final String TAG = "GridMenuActivity";

	public Reloader(Context context) {
		super();
		this.context = context;
	}

	public void reload(MainMeta mainMeta, String tagId) {

		// Cloning leaves the caller's MainMeta unchanged; only the copy gets the new tag, and the
		// copy's own isRemote decides the remote flag for the launch.
		MainMeta newMainMeta = mainMeta.clone();
		newMainMeta.setTag(tagId);

		MainActivityFactory.startMainFrameNotOnlyPush(context, newMainMeta,
				newMainMeta.isRemote);

	}

	@Override
	public void reload(CardLink.ShowType showType, String title, DataType dataType,
			String clipId, String tagId, int sub, boolean lbs,
			boolean privated, boolean remote, List<ClipMeta.Tag> tags, boolean isMain,
			Map<String, String> params) {
		// uid is passed as null here, so this path never sets a user id; isMain then replaces the
		// false that buildMeta always writes, and the tag and params are set afterwards.
		MainMeta mainMeta = buildMeta(showType, title, dataType, clipId, sub,
				lbs, privated, remote, tags, null);
		mainMeta.setMain(isMain);
		mainMeta.setTag(tagId);
		mainMeta.setParams(params);
		MainActivityFactory.startMainFrameNotOnlyPush(context, mainMeta, remote);
	}

	public void load(CardLink.ShowType showType, String title, DataType dataType,
			String clipId, int sub, boolean lbs, boolean privated,
			boolean remote, List<ClipMeta.Tag> tags, String uid) {

		// Unlike the interface reload, this path sets no tag or params, leaves isMain false and
		// carries the uid.
		MainMeta mainMeta = buildMeta(showType, title, dataType, clipId, sub,
				lbs, privated, remote, tags, uid);

		MainActivityFactory
				.startMainFrameNotOnlyPush(context, mainMeta, remote);
	}

	/**
	 * remote is accepted but not written into the meta; both callers pass it straight to the
	 * factory instead.
	 */
	protected MainMeta buildMeta(CardLink.ShowType showType, String title,
			DataType dataType, String clipId, int sub, boolean lbs,
			boolean privated, boolean remote, List<ClipMeta.Tag> tags, String uid) {
		Log.d(TAG, "title = " + title);
		Log.d(TAG, "showType = " + showType);
		Log.d(TAG, "dataType = " + dataType);
		Log.d(TAG, "clipId = " + clipId);
		MainMeta mainMeta = new MainMeta();
		mainMeta.setTitle(title);
		mainMeta.setDataType(dataType);
		mainMeta.setShowType(showType);
		mainMeta.setClipId(clipId);
		mainMeta.setSub(sub);
		mainMeta.setLbs(lbs);
		mainMeta.setMain(false);
		mainMeta.setPrivated(privated);
		mainMeta.setTags(tags);
		mainMeta.setUserId(uid);
		return mainMeta;
	}

}

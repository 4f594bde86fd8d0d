package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * Loads the app's columns as the type says and makes them the model's columns. When the columns
 * belong to a new region, dropLoaded also forgets the pages loaded for them, so each column shows
 * the new region's content.
 */
public class AppClipsLoader extends AsyncTask<Void, Void, AppClipsLoader.Result> {

	final ZhiyueModel zhiyueModel;
	final ContentProviderTemplateMethod.ExcuteType type;
	final boolean navi;
	final boolean fixNav;
	final boolean dropLoaded;
	Callback callback;

	public interface Callback {
		void handle(Exception e, ClipMetaList clips);
	}

	static class Result {
		ClipMetaList clips;
		Exception e;
	}

	public AppClipsLoader(ZhiyueModel zhiyueModel, ContentProviderTemplateMethod.ExcuteType type, boolean navi,
			boolean fixNav, boolean dropLoaded) {
		this.zhiyueModel = zhiyueModel;
		this.type = type;
		this.navi = navi;
		this.fixNav = fixNav;
		this.dropLoaded = dropLoaded;
	}

	public AppClipsLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// The columns are read first, so the invalidation below uses the ids of the columns
			// just loaded.
			result.clips = zhiyueModel.queryAppClips(type, navi, fixNav);
			// Skipped when nothing was loaded. If an invalidation throws, the rest are left alone
			// and clips stays set, so the callback can get both the columns and the error.
			if (dropLoaded && result.clips != null) {
				for (ClipMeta clip : result.clips) {
					zhiyueModel.getClipManager().invalidData(clip.getId(), null);
				}
			}
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.clips);
		}
	}
}

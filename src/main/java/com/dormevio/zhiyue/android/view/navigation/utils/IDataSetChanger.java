package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * A part of a menu screen that redraws when the app's columns change.
 */
public interface IDataSetChanger {
	/**
	 * Called with the new column list; implementations rebuild their views from it.
	 */
	void onDataSetChanged(ClipMetaList appClips);
}

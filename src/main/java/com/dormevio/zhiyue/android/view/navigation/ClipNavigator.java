package com.dormevio.zhiyue.android.view.navigation;

/**
 * Opens a column by its id.
 */
public interface ClipNavigator {
	void gotoClip(String clipId, boolean isRemote);
}

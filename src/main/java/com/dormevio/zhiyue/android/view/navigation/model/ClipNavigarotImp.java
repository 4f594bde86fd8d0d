package com.dormevio.zhiyue.android.view.navigation.model;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

/**
 * Opens a column of the app's column list through the menu's actions; an id not in the list (or
 * no list yet) opens nothing.
 */
public class ClipNavigarotImp implements ClipNavigator {
	private final ZhiyueApplication application;
	private final MenuAction menuAction;

	public ClipNavigarotImp(ZhiyueApplication application, MenuAction menuAction) {
		this.application = application;
		this.menuAction = menuAction;
	}

	@Override
	public void gotoClip(String clipId, boolean isRemote) {
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		// A null list or an unknown id returns quietly, so callers need not check first. isRemote
		// is passed on unchanged.
		if (clips != null && clips.getClip(clipId) != null) {
			menuAction.gotoClip(clips.getClip(clipId), isRemote);
		}
	}
}

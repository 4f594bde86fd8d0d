/*
 * Toggles an app's bookmark when its star button is clicked. It reads the AppInfo from the
 * button's tag, calls the optional listener while the app still has its old mark state, and then
 * bookmarks or unbookmarks the app through PortalAppsManager. Finally it swaps the drawable to
 * match the new state.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;

public class SquareItemStarClickListener implements View.OnClickListener {
	final OnStarClickListener listener;
	final Context context;
	final PortalAppsManager appsManager;

	public static interface OnStarClickListener {
		void onStaredListener(AppInfo appInfo);

		void onUnStaredListener(AppInfo appInfo);
	}

	public SquareItemStarClickListener(OnStarClickListener listener, Context context, PortalAppsManager appsManager) {
		super();
		this.listener = listener;
		this.context = context;
		this.appsManager = appsManager;
	}

	@Override
	public void onClick(View v) {
		// The clicked view must be an ImageButton whose tag is the AppInfo; any other view or tag
		// fails the cast.
		ImageButton star = (ImageButton) v;
		AppInfo appInfo = (AppInfo) star.getTag();
		// The current mark state picks the direction: a marked app is unbookmarked and gets the
		// plain star, and an unmarked app is bookmarked and gets the active star.
		if (appInfo.isMarked()) {
			if (listener != null) {
				listener.onStaredListener(appInfo);
			}
			this.appsManager.unBookmark(appInfo);
			star.setImageDrawable(StarDrawable.getStarDrawble(context));
		} else {
			if (listener != null) {
				listener.onUnStaredListener(appInfo);
			}

			this.appsManager.bookmark(appInfo);
			star.setImageDrawable(StarDrawable.getActiveStarDrawble(context));
		}
	}

}

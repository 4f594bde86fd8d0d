package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The bookmark star of an app row: hollow when the app is not bookmarked, filled when it is.
 */
public class StarDrawable {

	/**
	 * Both stars come from the platform's android.R drawables, so the app needs no resources of
	 * its own for them.
	 */
	public static Drawable getStarDrawble(Context context) {
		return context.getResources().getDrawable(android.R.drawable.btn_star_big_off);
	}

	public static Drawable getActiveStarDrawble(Context context) {
		return context.getResources().getDrawable(android.R.drawable.btn_star_big_on);
	}
}

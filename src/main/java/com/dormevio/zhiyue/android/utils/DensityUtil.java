/*
 * Converts dp and sp to pixels using the current display metrics, and keeps the screen width read
 * once when the class loads.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.res.Resources;

public class DensityUtil {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int width = Resources.getSystem().getDisplayMetrics().widthPixels;

	public static int dp2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
		// 0.5, giving 5.
		return (int) (dp * density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (sp * scaledDensity + 0.5f);
	}
}

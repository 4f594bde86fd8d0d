package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;

/**
 * Cell backgrounds of the split menu, taken in turn by position.
 */
public class SplitBgGetter {
	private static final int[] BGS = { R.color.nav_split_bg_0, R.color.nav_split_bg_1, R.color.nav_split_bg_2,
			R.color.nav_split_bg_3, R.color.nav_split_bg_4, R.color.nav_split_bg_5 };

	public static int[] get() {
		// Each call returns a fresh copy, so a caller changing its array leaves the others'
		// intact.
		return BGS.clone();
	}
}

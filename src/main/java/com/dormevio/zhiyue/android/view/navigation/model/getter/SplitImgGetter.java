package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;

/**
 * Pictures of split menu cells whose column has no icon, taken in turn by position.
 */
public class SplitImgGetter {
	private static final int[] IMGS = { R.drawable.image_loading_splite_menu };

	public static int[] get() {
		// With one entry, every cell gets the same picture. Each call returns a fresh copy.
		return IMGS.clone();
	}
}

/*
 * Holds one shared LayoutParams that fills the parent in both directions; every caller gets the
 * same object.
 */
package com.dormevio.zhiyue.android.utils;

import android.view.ViewGroup;

public class LayoutParams {

	public static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
}

package com.dormevio.zhiyue.android.view.badge;

/**
 * How a badge broadcast changes a count: replace it, or add to it.
 */
public enum BadgeAction {
	/**
	 * INCREASE adds to the stored count, and a negative value lowers it. Nothing clamps the result
	 * at zero.
	 */
	SET, INCREASE
}

/*
 * Maps a font-size index to pixels and builds the script that applies the size to a page.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 文章字号：0 小，1 中，2 大
 */
public class FontSizeMap {

	static final int[] FONT_SIZES = { 15, 17, 20 };

	public static int getFontSize(int index) {
		if (index < 0 || index >= FONT_SIZES.length) {
			// Out-of-range indexes fall back to the middle size, 17.
			index = 1;
		}
		return FONT_SIZES[index];
	}

	/**
	 * 设置文章页面字号的脚本
	 */
	public static String getScript(int index) {
		// e.g. index 2 gives a script that sets the body font size to 20px.
		return "javascript:(function(){document.body.style.fontSize='" + getFontSize(index) + "px';})()";
	}
}

package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Pixel size of the pictures in a community post: three a row when a post has several, one larger
 * picture when it has a single one.
 */
public class CommunityItemImageSize {
	// 帖子左右留白
	private static final float ITEM_PADDING_DP = 12;
	private static final float IMAGE_GAP_DP = 4;

	public final int width;
	public final int height;

	public CommunityItemImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	private static int contentWidth(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For a screen 1080 px wide at density 3, the padding is 36 px on each side, so the
		// content width is 1008.
		return metrics.widthPixels - (int) (ITEM_PADDING_DP * metrics.density) * 2;
	}

	/**
	 * 多图时每张图的尺寸（一行三张，正方形）
	 */
	public static CommunityItemImageSize getMultiImageSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// At density 3, the two 12 px gaps leave (1008 − 24) / 3 = 328 px per square.
		int size = (contentWidth(context) - (int) (IMAGE_GAP_DP * metrics.density) * 2) / 3;
		return new CommunityItemImageSize(size, size);
	}

	/**
	 * 单图时的尺寸（内容宽度的三分之二，4:3）
	 */
	public static CommunityItemImageSize getSingleImageSize(Context context) {
		// For a content width of 1008, the width is 672 and the height is 504.
		int width = contentWidth(context) * 2 / 3;
		return new CommunityItemImageSize(width, width * 3 / 4);
	}
}

/*
 * Works out every size of the list rows once, in the constructor, from the screen density and
 * width, and hands them out through getters; nothing changes after that. Each dp value is
 * converted to pixels and cut to an int before it is used, except the gap in titleWidthWithPic,
 * which stays a float. Left and right title pictures share one size, and the topic picture spans
 * the content width.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Pixel sizes of the article list rows, worked out once from the screen width: the title picture
 * of each list style, the three-picture strip and the room left for the title text.
 */
public class MainListDrawInfo {
	// 列表项左右边距
	private static final float ITEM_MARGIN_DP = 10;
	// 标题图与标题之间的间距
	private static final float TITLE_IMG_GAP_DP = 10;
	// 三图之间的间距
	private static final float FRAME_GAP_DP = 5;
	private static final float FRAME_PADDING_DP = 1;
	private static final float TITLE_IMG_WIDTH_DP = 80;
	private static final float TITLE_IMG_HEIGHT_DP = 60;

	private final int frameImgFramePaddingOnX;
	private final int frameImgFramePaddingOnY;
	private final int frameImgFrameWidth;
	private final int frameImgFrameHeight;
	private final int frameImgWidth;
	private final int frameImgHeight;
	private final int titleLeftImgWidth;
	private final int titleLeftImgHeight;
	private final int titleRigthImgWidth;
	private final int titleRigthImgHeight;
	private final int titleSpTopicImgWidth;
	private final int titleSpTopicImgHeight;
	private final float titleWidthWithPic;
	private final float titleWidthWithoutPic;

	public MainListDrawInfo(Context context, DisplayMetrics metrics) {
		float density = metrics.density;
		int screenWidth = metrics.widthPixels;
		// At density 3 on a 1080 px wide screen, the margin is 30 px and contentWidth is 1020.
		int margin = (int) (ITEM_MARGIN_DP * density);
		int contentWidth = screenWidth - margin * 2;

		frameImgFramePaddingOnX = (int) (FRAME_PADDING_DP * density);
		frameImgFramePaddingOnY = frameImgFramePaddingOnX;
		// Two gaps of 15 px leave 990 px for three frames: 330 wide, and 330 * 3 / 4 = 247 tall
		// after integer division.
		frameImgFrameWidth = (contentWidth - (int) (FRAME_GAP_DP * density) * 2) / 3;
		frameImgFrameHeight = frameImgFrameWidth * 3 / 4;
		// The 3 px padding on each side is taken off the frame, so the picture inside is 324 by
		// 241.
		frameImgWidth = frameImgFrameWidth - frameImgFramePaddingOnX * 2;
		frameImgHeight = frameImgFrameHeight - frameImgFramePaddingOnY * 2;

		// 80 by 60 dp gives 240 by 180 px at density 3.
		titleLeftImgWidth = (int) (TITLE_IMG_WIDTH_DP * density);
		titleLeftImgHeight = (int) (TITLE_IMG_HEIGHT_DP * density);
		titleRigthImgWidth = titleLeftImgWidth;
		titleRigthImgHeight = titleLeftImgHeight;
		// 专题样式的图片占满一行，宽高比 2:1
		titleSpTopicImgWidth = contentWidth;
		// At a content width of 1020, the topic picture is 1020 by 510.
		titleSpTopicImgHeight = contentWidth / 2;

		titleWidthWithoutPic = contentWidth;
		// The title beside a picture gets 1020 - 240 - 30 = 750 px; without a picture it gets the
		// full 1020.
		titleWidthWithPic = contentWidth - titleLeftImgWidth - TITLE_IMG_GAP_DP * density;
	}

	public int getFrameImgFramePaddingOnX() {
		return frameImgFramePaddingOnX;
	}

	public int getFrameImgFramePaddingOnY() {
		return frameImgFramePaddingOnY;
	}

	public int getFrameImgFrameWidth() {
		return frameImgFrameWidth;
	}

	public int getFrameImgFrameHeight() {
		return frameImgFrameHeight;
	}

	public int getFrameImgWidth() {
		return frameImgWidth;
	}

	public int getFrameImgHeight() {
		return frameImgHeight;
	}

	public int getTitleLeftImgWidth() {
		return titleLeftImgWidth;
	}

	public int getTitleLeftImgHeight() {
		return titleLeftImgHeight;
	}

	public int getTitleRigthImgWidth() {
		return titleRigthImgWidth;
	}

	public int getTitleRigthImgHeight() {
		return titleRigthImgHeight;
	}

	public int getTitleSpTopicImgWidth() {
		return titleSpTopicImgWidth;
	}

	public int getTitleSpTopicImgHeight() {
		return titleSpTopicImgHeight;
	}

	public float getTitleWidthWithPic() {
		return titleWidthWithPic;
	}

	public float getTitleWidthWithoutPic() {
		return titleWidthWithoutPic;
	}
}

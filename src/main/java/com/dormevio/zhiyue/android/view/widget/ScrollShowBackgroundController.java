package com.dormevio.zhiyue.android.view.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A page that scrolls over a background picture (a group's): the space at the top of the scroll
 * shows the background, which moves at half the scroll speed, and the introduction over it fades
 * as it scrolls away.
 */
public class ScrollShowBackgroundController {
	private final View scroll;
	private final View scrollImg;
	private final View background;
	private final View intro;

	/**
	 * @param scroll
	 *            the scrolling page
	 * @param scrollImg
	 *            the transparent space at the top of the page, over the background
	 * @param background
	 *            the background picture behind the page
	 * @param intro
	 *            the text over the background
	 */
	public ScrollShowBackgroundController(View scroll, View scrollImg, View background, View intro) {
		this.scroll = scroll;
		this.scrollImg = scrollImg;
		this.background = background;
		this.intro = intro;
	}

	/**
	 * The background is as wide as the screen and half as high.
	 */
	public void start(int screenWidth) {
		// A 1080px screen gives 540px.
		int height = screenWidth / 2;
		setHeight(background, height);
		setHeight(scrollImg, height);
		scroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				onScroll(scroll.getScrollY());
			}
		});
		// Applied once now so the first frame is right before any scroll.
		onScroll(scroll.getScrollY());
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view without layout params keeps its height.
		if (lp != null) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}

	private void onScroll(int scrollY) {
		// Moves up half the scroll: 200px scrolled shifts it 100px.
		background.setTranslationY(-scrollY / 2f);
		int height = scrollImg.getHeight();
		if (intro != null && height > 0) {
			// Full at the top, gone after one spacer height: height 540, scroll 270 gives 0.5.
			// Skipped until the spacer has been laid out.
			intro.setAlpha(Math.max(0f, 1f - (float) scrollY / height));
		}
	}
}

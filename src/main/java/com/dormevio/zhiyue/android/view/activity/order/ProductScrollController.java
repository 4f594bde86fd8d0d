/*
 * The controller registers itself as the scroll listener when built and starts the header fully
 * transparent. On each scroll it maps scrollY to an alpha on the header's own background drawable.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.view.widget.VerticalScrollView;

/**
 * 详情页滚动时标题栏的渐显: 页面在顶部时标题栏背景透明, 向下滚动两个标题栏高度的
 * 距离内逐渐变为不透明。
 */
public class ProductScrollController implements VerticalScrollView.OnScrollListener {

	final ViewGroup header;
	final VerticalScrollView scrollView;
	final Drawable background;

	public ProductScrollController(ViewGroup header, VerticalScrollView scrollView) {
		this.header = header;
		this.scrollView = scrollView;
		this.background = header.getBackground();
		setAlpha(0);
		scrollView.setOnScrollListener(this);
	}

	@Override
	public void onScroll(VerticalScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// A 100 px header gives a distance of 200. At scrollY 50 the alpha is 50*255/200 = 63, and
		// from scrollY 200 on it stays 255. Before layout the height is 0, so the distance becomes
		// 1 and any positive scroll is fully opaque.
		int distance = header.getHeight() > 0 ? header.getHeight() * 2 : 1;
		int alpha = scrollY <= 0 ? 0 : Math.min(255, scrollY * 255 / distance);
		setAlpha(alpha);
	}

	private void setAlpha(int alpha) {
		if (background != null) {
			// mutate keeps the alpha change from reaching other views that share the same drawable
			// state.
			background.mutate().setAlpha(alpha);
			header.invalidate();
		}
	}
}

package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The image viewer's pager. Paging is switched off while an image is zoomed, so a drag pans the
 * image instead of turning the page.
 */
public class TouchImageViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public TouchImageViewPager(Context context) {
		super(context);
	}

	public TouchImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With paging off the pager neither takes nor handles touches, so they all reach the
		// image.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}

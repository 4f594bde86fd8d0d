/*
 * Extends ScrollView to pass each scroll change to an optional listener after the base class
 * handles it. It also refuses to intercept a move that has travelled further sideways than up and
 * down since the down event.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A scroll view that reports its scrolling and takes only vertical drags, leaving sideways ones
 * to its children (pagers, image strips).
 */
public class VerticalScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScroll(VerticalScrollView view, int l, int t, int oldl, int oldt);
	}

	private OnScrollListener onScrollListener;
	private float downX;
	private float downY;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a move of 30px right and 10px down is not intercepted, so the child
			// keeps it. Equal travel falls through to ScrollView.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		default:
			break;
		}
		// Down events and everything else still reach ScrollView's own intercept logic, which
		// needs the down event to track the gesture.
		return super.onInterceptTouchEvent(ev);
	}
}

package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager inside a vertically scrolling parent (a list header, a scroll view): while the user
 * drags it sideways, the parent (or the view given to setRequestEventView) does not take the touch away.
 * Several page change listeners may be added.
 */
public class UninterceptableViewPager extends ViewPager {
	private ViewGroup requestEventView;
	private final List<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
	private OnPageChangeListener mainListener;

	public UninterceptableViewPager(Context context) {
		super(context);
		init();
	}

	public UninterceptableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The only listener ViewPager itself holds; it passes every event on to the others.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (OnPageChangeListener l : snapshot())
					l.onPageSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				for (OnPageChangeListener l : snapshot())
					l.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				for (OnPageChangeListener l : snapshot())
					l.onPageScrollStateChanged(state);
			}
		});
	}

	/**
	 * A copy, so a listener may add listeners while events go out; the main listener always comes
	 * first.
	 */
	private List<OnPageChangeListener> snapshot() {
		List<OnPageChangeListener> all = new ArrayList<OnPageChangeListener>(listeners);
		if (mainListener != null)
			all.add(0, mainListener);
		return all;
	}

	/**
	 * Replaces the listener set here before; listeners added with addOnPageChangeListener stay.
	 */
	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Not handed to super; the dispatcher set up in init calls it.
		mainListener = listener;
	}

	public void addOnPageChangeListener(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	public void setRequestEventView(ViewGroup view) {
		this.requestEventView = view;
	}

	private float downX;
	private float downY;

	/**
	 * A drag that is more sideways than up and down belongs to the pager.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The parents are blocked at once so they cannot take the touch before its direction
			// is known.
			disallowParent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Decided again on every move; an even split goes to the pager.
			disallowParent(Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Released at the end so the next gesture starts free.
			disallowParent(false);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void disallowParent(boolean disallow) {
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(disallow);
		if (requestEventView != null)
			requestEventView.requestDisallowInterceptTouchEvent(disallow);
	}
}

// Replacement for the PLA (pinterest-like adapter view) library's base list (com.huewu.pla.lib.internal.PLA_AbsListView):
// an AdapterView over a ListAdapter that scrolls vertically by drag and fling, taps items (OnItemClickListener), and
// reports scroll state and the visible item range to its OnScrollListener. Subclasses place the item views
// (layoutItems) in content coordinates; their item LayoutParams give each item's height.
package com.huewu.pla.lib.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PLA_AbsListView extends AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** An item's size in the list; a height of WRAP_CONTENT lets the item measure itself. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private static final int FLING_TIME = 600;

	private ListAdapter adapter;
	private OnScrollListener onScrollListener;
	private boolean dataChanged = true;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/** Height of all items as laid out. */
	protected int contentHeight;

	private final int touchSlop;
	private float downY;
	private float lastY;
	private boolean dragging;
	private VelocityTracker velocityTracker;
	private ValueAnimator flinger;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public PLA_AbsListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setVerticalScrollBarEnabled(true);
		setClickable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = newAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		dataChanged = true;
		scrollTo(0, 0);
		requestLayout();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
		reportScroll();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The position is checked against the child count, which matches adapter positions only
		// because every item has a child here.
		if (position >= 0 && position < getChildCount()) {
			scrollToClamped(getChildAt(position).getTop());
		}
	}

	/** Measures and places the item views (children, in adapter order) for this width; returns the content height. */
	protected abstract int layoutItems(int width);

	/** Rebuilds the item views from the adapter, reusing the old ones. */
	private void rebuildItems() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		// Each adapter item gets its own child view here, off-screen ones too, and an old view
		// goes back to the adapter only by child index. The library's list keeps views just for
		// the items in sight and recycles the rest. Here a child's index therefore always equals
		// its adapter position.
		for (int i = 0; i < count; i++) {
			View convert = i < old.size() ? old.get(i) : null;
			View child = adapter.getView(i, convert, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			addViewInLayout(child, -1, lp, true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			rebuildItems();
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		contentHeight = layoutItems(width);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = contentHeight;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			height = Math.min(height, contentHeight);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (dataChanged) {
			rebuildItems();
		}
		contentHeight = layoutItems(r - l);
		scrollToClamped(getScrollY());
		reportScroll();
	}

	private int maxScroll() {
		return Math.max(0, contentHeight - getHeight());
	}

	private void scrollToClamped(int y) {
		int clamped = Math.max(0, Math.min(maxScroll(), y));
		if (clamped != getScrollY()) {
			scrollTo(0, clamped);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	@Override
	protected int computeVerticalScrollRange() {
		return contentHeight;
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	/** Tells the listener which items show: the first one and how many follow it up to the last one showing. */
	private void reportScroll() {
		if (onScrollListener == null) {
			return;
		}
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1;
		int last = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getBottom() > top && child.getTop() < bottom) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		int total = adapter == null ? 0 : adapter.getCount();
		if (first < 0) {
			onScrollListener.onScroll(this, 0, 0, total);
		} else {
			onScrollListener.onScroll(this, first, last - first + 1, total);
		}
	}

	private void setScrollState(int state) {
		if (state != scrollState) {
			scrollState = state;
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			if (flinger != null) {
				flinger.cancel();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			if (dragging) {
				scrollToClamped(getScrollY() + (int) (lastY - ev.getY()));
			}
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			recycleTracker();
			if (dragging) {
				dragging = false;
				// The release velocity becomes a fixed distance run over FLING_TIME, unlike the
				// library's Scroller-driven fling. For example, an upward flick of 3000 px/s gives
				// -(-3000)*600/2000 = 900 px further down the content, with the scroll clamped on
				// each animation frame.
				fling((int) (-velocity * FLING_TIME / 2000f));
			} else {
				tapAt(ev.getX(), ev.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			recycleTracker();
			dragging = false;
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return true;
		default:
			return true;
		}
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void fling(int distance) {
		if (distance == 0) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(OnScrollListener.SCROLL_STATE_FLING);
		final int start = getScrollY();
		final ValueAnimator a = ValueAnimator.ofInt(start, start + distance);
		a.setDuration(FLING_TIME);
		a.setInterpolator(new DecelerateInterpolator());
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollToClamped((Integer) animation.getAnimatedValue());
			}
		});
		a.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (flinger == a) {
					flinger = null;
				}
				setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			}
		});
		flinger = a;
		a.start();
	}

	private void tapAt(float x, float y) {
		int cy = (int) y + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && cy >= child.getTop() && cy < child.getBottom()) {
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}

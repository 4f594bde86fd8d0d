/*
 * Lays the content out below a header that starts hidden above the top, pushed up by a negative
 * top margin equal to its height. The header's visible offset is that margin plus the height.
 * onInterceptTouchEvent takes a downward move once it passes the touch slop while the content is
 * at its top, and onTouchEvent then moves the header. Releasing past the full height locks the
 * header open and calls the listener. While refreshing is set, touches are ignored until
 * finishRefresh closes the header.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull down to refresh for any content (a scroll view, a page): pulled down from the top past the
 * header's height and let go, it shows "正在刷新..." and calls the listener until finishRefresh.
 */
public class NLPullRefreshView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(NLPullRefreshView view);
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	private final TextView header;
	/**
	 * 50dp in pixels. It is both the size of the hidden margin and the offset needed to trigger a
	 * refresh.
	 */
	private final int headerHeight;
	private final int touchSlop;
	private RefreshListener refreshListener;
	private boolean refreshing = false;
	/**
	 * downY is where the gesture began and is used for the slop check. lastY is the previous move
	 * and is used to move the header step by step.
	 */
	private float downY;
	private float lastY;
	private boolean dragging = false;

	public NLPullRefreshView(Context context) {
		this(context, null);
	}

	public NLPullRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources()
				.getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(TEXT_PULL);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		lp.topMargin = -headerHeight;
		// Index 0 keeps the header above any child added later, whether from XML or from code.
		addView(header, 0, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * The refresh is done: the header goes away.
	 */
	public void finishRefresh() {
		refreshing = false;
		setHeaderOffset(0);
		header.setText(TEXT_PULL);
	}

	private void setHeaderOffset(int offset) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		// An offset of 0 hides the header completely (margin -headerHeight), and an offset of
		// headerHeight shows it fully (margin 0). For example, with a 150px header an offset of 60
		// gives a margin of -90.
		lp.topMargin = offset - headerHeight;
		header.setLayoutParams(lp);
	}

	private int getHeaderOffset() {
		return ((LayoutParams) header.getLayoutParams()).topMargin + headerHeight;
	}

	/**
	 * The content is at its top when none of it is scrolled up.
	 */
	private boolean contentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// canScrollVertically(-1) is true while a child can still scroll up, meaning it is not
			// showing its top. The header itself is skipped.
			if (child != header && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, nothing is intercepted, so the content receives every touch.
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getY() - downY > touchSlop && contentAtTop()) {
				dragging = true;
				lastY = ev.getY();
				// Returning true here sends the rest of the gesture to onTouchEvent with dragging
				// already set.
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			// Returning true on down keeps the rest of the gesture coming here when no child took
			// it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && ev.getY() - downY > touchSlop && contentAtTop()) {
				dragging = true;
			}
			if (dragging) {
				// Half the finger's travel, so the header follows with some resistance.
				int offset = Math.max(0, getHeaderOffset() + (int) ((ev.getY() - lastY) / 2));
				setHeaderOffset(offset);
				// The offset is clamped to 0 or more. For example, with a 150px header, an offset
				// of 100 plus half of a 120px move gives 160, which is at least 150, so the text
				// reads 松开刷新.
				header.setText(offset >= headerHeight ? TEXT_RELEASE : TEXT_PULL);
			}
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like ACTION_UP, so a cancelled drag that went past the
			// header height still starts a refresh.
			if (dragging && getHeaderOffset() >= headerHeight) {
				refreshing = true;
				setHeaderOffset(headerHeight);
				header.setText(TEXT_REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				setHeaderOffset(0);
				header.setText(TEXT_PULL);
			}
			dragging = false;
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}

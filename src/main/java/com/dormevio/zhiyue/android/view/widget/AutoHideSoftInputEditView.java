package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * An input that hides the soft keyboard when it loses focus. Inside a scroll view given to
 * setRequestEventView, a drag on a multi-line input scrolls its text rather than the page.
 */
public class AutoHideSoftInputEditView extends EditText {
	/**
	 * Null unless setRequestEventView is called; without it, touches behave as in a plain
	 * EditText.
	 */
	private ViewGroup requestEventView;

	public AutoHideSoftInputEditView(Context context) {
		super(context);
	}

	public AutoHideSoftInputEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoHideSoftInputEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRequestEventView(ViewGroup view) {
		this.requestEventView = view;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (!focused) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				// Uses the window token, so it works although this view has just lost focus; flag
				// 0 hides the keyboard however it was shown.
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (requestEventView != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Only text taller than the input has anything to scroll.
				requestEventView.requestDisallowInterceptTouchEvent(getLineCount() * getLineHeight() > getHeight());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// When the gesture ends, the scroll view may intercept again.
				requestEventView.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}

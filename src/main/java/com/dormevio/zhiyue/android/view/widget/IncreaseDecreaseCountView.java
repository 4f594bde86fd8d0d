/*
 * Builds a row of a minus button, the count and a plus button, and keeps the count between 1 and
 * maxCount, where a maxCount of 0 or less means no upper bound. Button taps go through changeTo,
 * which ignores out-of-range values and notifies both the callback and the listener. show redraws
 * the count and greys out a button that cannot act or while the view is disabled. setCount and
 * setMaxCount update the display without notifying anyone.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * "－ count ＋" for how many to buy: from 1 up to the max count (no upper bound while the max is
 * 0 or less). Every change goes to the callback and the change listener.
 */
public class IncreaseDecreaseCountView extends LinearLayout {

	public interface CountViewCallback {
		void handle(int count);
	}

	public interface CountChangeListener {
		void onCountChangeListener(String currentCount);
	}

	private static final int MIN_COUNT = 1;

	private final TextView decrease;
	private final TextView countView;
	private final TextView increase;
	private int count = MIN_COUNT;
	/**
	 * 0 means unlimited.
	 */
	private int maxCount = 0;
	private CountViewCallback callBack;
	private CountChangeListener countChangeListener;

	public IncreaseDecreaseCountView(Context context) {
		this(context, null);
	}

	public IncreaseDecreaseCountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		decrease = button("－");
		addView(decrease, new LayoutParams(size, size));
		countView = new TextView(context);
		countView.setGravity(Gravity.CENTER);
		countView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		countView.setMinWidth(size);
		addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
		increase = button("＋");
		addView(increase, new LayoutParams(size, size));
		decrease.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTo(count - 1);
			}
		});
		increase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTo(count + 1);
			}
		});
		// Draws the starting count of 1, with minus disabled.
		show();
	}

	private TextView button(String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		return button;
	}

	private void changeTo(int newCount) {
		// With maxCount 5 and count 5, a plus tap asks for 6 and is dropped, and a minus tap at 1
		// asks for 0 and is dropped.
		if (newCount < MIN_COUNT || (maxCount > 0 && newCount > maxCount) || newCount == count) {
			return;
		}
		count = newCount;
		show();
		if (callBack != null) {
			callBack.handle(count);
		}
		if (countChangeListener != null) {
			countChangeListener.onCountChangeListener(String.valueOf(count));
		}
	}

	private void show() {
		countView.setText(String.valueOf(count));
		// Each button is enabled only while the view is enabled and its next step stays in range.
		decrease.setEnabled(isEnabled() && count > MIN_COUNT);
		increase.setEnabled(isEnabled() && (maxCount <= 0 || count < maxCount));
		decrease.setTextColor(decrease.isEnabled() ? Color.rgb(0x33, 0x33, 0x33) : Color.LTGRAY);
		increase.setTextColor(increase.isEnabled() ? Color.rgb(0x33, 0x33, 0x33) : Color.LTGRAY);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// setEnabled can run before the constructor has made the child views; the null check skips
		// show until they exist.
		if (countView != null) {
			show();
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		// Clamped only from below: 0 or -3 become 1.
		this.count = Math.max(MIN_COUNT, count);
		show();
	}

	public void setMaxCount(int maxCount) {
		// A lower max does not lower the current count; show only updates the buttons.
		this.maxCount = maxCount;
		show();
	}

	public void setCallBack(CountViewCallback callBack) {
		this.callBack = callBack;
	}

	public void setOnCountChangeListener(CountChangeListener listener) {
		this.countChangeListener = listener;
	}
}

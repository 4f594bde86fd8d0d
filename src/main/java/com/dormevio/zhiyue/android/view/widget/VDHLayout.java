package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A two-way slide switch: its first child is the knob, at the left when off and at the right when
 * on. A tap flips it, a drag puts it on the side it is dragged to; every change goes to the
 * listener.
 */
public class VDHLayout extends FrameLayout {

	public interface OnSwitchListener {
		void switchOn();

		void switchOff();
	}

	private OnSwitchListener onSwitchListener;
	private boolean on = false;
	private float downX;
	private final int touchSlop;

	public VDHLayout(Context context) {
		this(context, null);
	}

	public VDHLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		this.onSwitchListener = listener;
	}

	public boolean isOn() {
		return on;
	}

	/**
	 * Sets the switch and tells the listener.
	 */
	public void switchOn(boolean on) {
		this.on = on;
		// The knob moves only if there is a child; state and listener change regardless.
		if (getChildCount() > 0) {
			View knob = getChildAt(0);
			LayoutParams lp = (LayoutParams) knob.getLayoutParams();
			// Stays centred vertically, only the side changes.
			lp.gravity = Gravity.CENTER_VERTICAL | (on ? Gravity.RIGHT : Gravity.LEFT);
			knob.setLayoutParams(lp);
		}
		if (onSwitchListener != null) {
			if (on) {
				onSwitchListener.switchOn();
			} else {
				onSwitchListener.switchOff();
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Always taken, so children never get touches and the whole layout acts as the switch.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			if (getParent() != null) {
				// The parent cannot take the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - downX;
			// Within the slop it is a tap and flips the switch.
			if (Math.abs(dx) <= touchSlop) {
				switchOn(!on);
			} else if ((dx > 0) != on) {
				switchOn(dx > 0);
			}
			return true;
		default:
			// Every other event is consumed too.
			return true;
		}
	}
}

/*
 * Draws a pill-shaped switch itself: a green or grey track, and a white thumb at the right or left
 * end depending on the boolean state. A click goes to the listener when one is set, and the
 * drawing only changes when setState is called. With no listener, a click flips the state
 * directly. The preferred size is 51x31dp, adjusted by the parent's measure specs.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to turn it on or off; the listener decides and sets
 * the new state with setState.
 */
public class SwitchView extends View {

	public interface OnStateChangedListener {
		void toggleToOn();

		void toggleToOff();
	}

	private static final int COLOR_ON = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xe5, 0xe5, 0xe5);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean state = false;
	private OnStateChangedListener listener;

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null) {
					// With no listener, the switch toggles and redraws by itself.
					setState(!state);
				} else if (state) {
					listener.toggleToOff();
				} else {
					listener.toggleToOn();
				}
			}
		});
	}

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		this.listener = listener;
	}

	public void setState(boolean on) {
		this.state = on;
		// invalidate schedules onDraw, so the colour and thumb position follow the new state.
		invalidate();
	}

	public boolean getState() {
		return state;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51, getResources().getDisplayMetrics());
		int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 31, getResources().getDisplayMetrics());
		// resolveSize keeps 51x31dp unless the parent's spec is EXACTLY, or AT_MOST with a smaller
		// limit.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(state ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// For example, at a height of 62px the radius is 31 and the inset is 3.72, so the thumb
		// radius is 27.28. The thumb centre sits at x = 31 when off and x = w - 31 when on.
		float inset = h * 0.06f;
		float thumbRadius = radius - inset;
		float cx = state ? w - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, thumbRadius, paint);
	}
}

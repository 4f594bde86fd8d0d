/*
 * RadioButton that, when checked, draws a strip drawable along its bottom edge and swaps text
 * color between two styled colors; its listener override wraps any caller listener so the redraw
 * and color change run before the caller is notified.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.dormevio.zhiyue.android.R;

public class StripRadioButton extends RadioButton {
	private int textCheckedColor;
	private int textNormalColor;
	private Drawable stripDrawable;
	private OnCheckedChangeListener listener;

	public StripRadioButton(Context context) {
		super(context);
	}

	public StripRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.StripRadioButton);
		// Styleable indices 0–2 follow the StripRadioButton attribute order. The two-argument
		// constructor is the only one that loads the drawable, so a button built from code alone,
		// or from a layout without stripDrawable, has a null stripDrawable and draws no strip.
		stripDrawable = ta.getDrawable(0);
		textNormalColor = ta.getColor(1, 0);
		textCheckedColor = ta.getColor(2, 0);
		ta.recycle();
		// Passing null installs the internal wrapper with no caller listener; text color changes
		// only on a later check change, so the layout's own color applies until then.
		this.setOnCheckedChangeListener(null);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isChecked() && stripDrawable != null) {
			// The strip spans 10% to 90% of the width at its intrinsic height. Example: a 200×48
			// button with a 4 px drawable gives bounds 20, 44, 180, 48.
			stripDrawable.setBounds((int) (getMeasuredWidth() * 0.1),
					getMeasuredHeight() - stripDrawable.getIntrinsicHeight(),
					(int) (getMeasuredWidth() * 0.9), getMeasuredHeight());
			stripDrawable.draw(canvas);
		}
	};

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
		OnCheckedChangeListener mListener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				invalidate();
				if (isChecked) {
					setTextColor(textCheckedColor);
				} else {
					setTextColor(textNormalColor);
				}
				if (StripRadioButton.this.listener != null) {
					StripRadioButton.this.listener.onCheckedChanged(buttonView,
							isChecked);
				}
			}
		};
		super.setOnCheckedChangeListener(mListener);
	}
}

/*
 * A single-line TextView, ellipsized at the end, that slides newly set text up from below over
 * DURATION milliseconds.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 换文字时新文字从下方滚动上来
 */
public class UpMarqueeTextView extends TextView {

	static final long DURATION = 400;

	public UpMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public UpMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public UpMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		CharSequence old = getText();
		super.setText(text, type);
		// Animates only after layout has given the view a width and when the old and new text both
		// exist and differ, so setText during construction and repeated identical text are not
		// animated; the slide starts one view height below and ends at rest.
		if (getWidth() > 0 && old != null && text != null && !TextUtils.equals(old, text)) {
			TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
			animation.setDuration(DURATION);
			startAnimation(animation);
		}
	}
}

/*
 * Shows text containing emoticon codes. Every non-empty text passed to setText is copied into a
 * SpannableStringBuilder and handed to EmoticonAux.addEmoticons with a size, which comes from the
 * emojiconSize attribute or falls back to the text size when that is unset.
 */
package com.dormevio.zhiyue.android.utils.emoticon.meta;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 显示带表情代码的文字
 */
public class EmoticonTextView extends TextView {

	/**
	 * Size handed to EmoticonAux. It stays 0 until a constructor sets it, and while it is 0
	 * setText uses the text size instead.
	 */
	private int mEmojiconSize;

	public EmoticonTextView(Context context) {
		super(context);
		mEmojiconSize = (int) getTextSize();
	}

	public EmoticonTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public EmoticonTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
		mEmojiconSize = (int) a.getDimension(R.styleable.Emojicon_emojiconSize, getTextSize());
		a.recycle();
		// Runs setText again on the current text, because any text set while mEmojiconSize was
		// still 0 was laid out with the text size rather than the attribute.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (text == null || text.length() == 0) {
			super.setText(text, type);
			return;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		EmoticonAux.addEmoticons(getContext(), builder, mEmojiconSize > 0 ? mEmojiconSize : (int) getTextSize());
		super.setText(builder, type);
	}
}

/*
 * Builds a horizontal row holding a single-line decimal number field, which takes all spare width,
 * and a fixed "元" label after it. The android:hint given to this layout in XML is copied onto the
 * inner field, and callers reach the input through getEditText.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The amount input of a grab (lucky draw): a number field followed by "元". The hint of the
 * layout goes to the field.
 */
public class GrabEditText extends LinearLayout {
	/**
	 * Attributes are read by namespace directly, because this layout is not itself a text view.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final EditText editText;

	public GrabEditText(Context context) {
		this(context, null);
	}

	public GrabEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.setSingleLine(true);
		if (attrs != null) {
			// A hint given as a resource wins; otherwise the literal value is used, which may be
			// null.
			int hintRes = attrs.getAttributeResourceValue(ANDROID_NS, "hint", 0);
			if (hintRes != 0) {
				editText.setHint(hintRes);
			} else {
				editText.setHint(attrs.getAttributeValue(ANDROID_NS, "hint"));
			}
		}
		// Width 0 with weight 1 lets the field fill whatever the label leaves.
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView unit = new TextView(context);
		unit.setText("元");
		addView(unit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public EditText getEditText() {
		return editText;
	}
}

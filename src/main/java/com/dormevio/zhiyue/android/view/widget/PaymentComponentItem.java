/*
 * Builds one payment row in code: a text with its icon on the left and a radio mark at the end,
 * followed by a divider indented by the row padding. The row also holds a channel id for the
 * caller. Callers fill it with setText and setChannalId, set the mark with setCheck, and can hide
 * the divider with showBottomLine.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * One payment channel in the payment choice: its icon and name, and a mark when it is the chosen
 * one; a line separates it from the next.
 */
public class PaymentComponentItem extends LinearLayout {
	private final TextView name;
	private final RadioButton check;
	private final View bottomLine;
	/**
	 * The row only stores this string and hands it back; it is null until setChannalId is called.
	 */
	private String channalId;

	public PaymentComponentItem(Context context) {
		super(context);
		setOrientation(VERTICAL);
		int pad = dip(12);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		name = new TextView(context);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		name.setGravity(Gravity.CENTER_VERTICAL);
		name.setCompoundDrawablePadding(pad);
		row.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		check = new RadioButton(context);
		// The radio button is neither clickable nor focusable, so taps go to the row and only
		// setCheck changes the mark. Nothing here enforces that just one item is checked.
		check.setClickable(false);
		check.setFocusable(false);
		row.addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
		// A height of 1 here is one pixel, not 1dp.
		LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineParams.leftMargin = pad;
		addView(bottomLine, lineParams);
	}

	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public void setText(String text, int iconRes) {
		name.setText(text);
		// iconRes is a drawable resource id drawn at its intrinsic size to the left of the text; 0
		// shows no icon.
		name.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
	}

	public void setChannalId(String channalId) {
		this.channalId = channalId;
	}

	public String getChannalId() {
		return channalId;
	}

	public void setCheck(boolean checked) {
		check.setChecked(checked);
	}

	public void showBottomLine(boolean show) {
		bottomLine.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}

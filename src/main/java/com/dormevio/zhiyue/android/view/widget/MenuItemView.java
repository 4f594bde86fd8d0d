/*
 * Builds a menu row entirely in code. It is a horizontal layout with a weighted text column (a
 * title over a description that starts hidden) and a rounded red badge at the end, also hidden.
 * The type given at construction fixes the padding, minimum height, title size and colours for the
 * life of the row. Callers fill in text with setTitle and setDescription, toggle the description
 * with showDesc and hideDesc, and reach the badge through its id to show a count.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * One row of the sliding menu: a column's name with its description below and a count badge
 * (R.id.cue_number) at the end; a splitter row is a section title.
 */
public class MenuItemView extends LinearLayout {

	public enum ItemType {
		ITEM, SPLITTER
	}

	private static final int COLOR_SELECTED = Color.rgb(0xe8, 0xe8, 0xe8);

	private final ItemType type;
	private final TextView title;
	private final TextView description;

	public MenuItemView(Context context, ItemType type) {
		super(context);
		this.type = type;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = dip(12);
		// Splitter rows get 6dp of top and bottom padding instead of 12dp, so a section title is
		// thinner than an item row. On a density-2.0 screen that is 12px against 24px.
		setPadding(pad, type == ItemType.SPLITTER ? dip(6) : pad, pad, type == ItemType.SPLITTER ? dip(6) : pad);
		setMinimumHeight(type == ItemType.SPLITTER ? dip(24) : dip(48));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		title = new TextView(context);
		description = new TextView(context);
		if (type == ItemType.SPLITTER) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			title.setTextColor(Color.GRAY);
			setBackgroundColor(Color.rgb(0xf2, 0xf2, 0xf2));
		} else {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		}
		description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		description.setTextColor(Color.GRAY);
		description.setVisibility(View.GONE);
		texts.addView(title);
		texts.addView(description);
		// A width of 0 with weight 1 gives the text column whatever width the badge leaves, so a
		// long title cannot push the badge off the row.
		addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		TextView badge = new TextView(context);
		// No field keeps the badge, so this id is the only way to reach it and set its count or
		// visibility.
		badge.setId(R.id.cue_number);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		badge.setGravity(Gravity.CENTER);
		badge.setPadding(dip(5), 0, dip(5), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(dip(8));
		bg.setColor(Color.RED);
		badge.setBackgroundDrawable(bg);
		badge.setVisibility(View.GONE);
		addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result. For example, 12dp
	 * at density 1.5 gives 18px.
	 */
	private int dip(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public ItemType getType() {
		return type;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setDescription(String text) {
		description.setText(text);
	}

	public void showDesc() {
		description.setVisibility(View.VISIBLE);
	}

	public void hideDesc() {
		description.setVisibility(View.GONE);
	}

	/**
	 * The row of the column on screen is highlighted.
	 */
	public void setMenuSelected(boolean selected) {
		if (type == ItemType.SPLITTER) {
			return;
		}
		// Passing null removes the background, so a deselected item row goes back to having none.
		// Splitters returned above and keep their grey fill.
		setBackgroundDrawable(selected ? new ColorDrawable(COLOR_SELECTED) : null);
	}
}

/*
 * Shows the strings in the given row layout when closed and in the platform dropdown row when
 * open. With markSelected set, each dropdown row is colored by comparing its position with the
 * spinner's current selection, so the adapter needs the spinner it belongs to.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Adapter of a choice spinner (column, bank...): the names in the given row layout; in the open
 * list, the chosen name can be marked.
 */
public class ClipSpinAdapter extends ArrayAdapter<String> {
	// 选中项的颜色
	private static final int SELECTED_COLOR = Color.parseColor("#ff3399ff");

	final LayoutInflater inflater;
	final Resources resources;
	/**
	 * May be null, in which case no row counts as chosen and every row is black.
	 */
	final Spinner spinner;
	final boolean markSelected;
	final int resource;

	public ClipSpinAdapter(Context context, int resource, String[] items, LayoutInflater inflater,
			Resources resources, Spinner spinner, boolean markSelected) {
		super(context, resource, items);
		this.resource = resource;
		this.inflater = inflater;
		this.resources = resources;
		this.spinner = spinner;
		this.markSelected = markSelected;
		// Dropdown rows always use the platform's simple spinner row, whatever layout the closed
		// spinner uses.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The superclass may hand back a recycled row, so both colors are set every time;
		// otherwise a reused row could keep the chosen color.
		View view = super.getDropDownView(position, convertView, parent);
		if (markSelected && view instanceof TextView) {
			TextView text = (TextView) view;
			boolean selected = spinner != null && spinner.getSelectedItemPosition() == position;
			text.setTextColor(selected ? SELECTED_COLOR : resources.getColor(android.R.color.black));
		}
		return view;
	}
}

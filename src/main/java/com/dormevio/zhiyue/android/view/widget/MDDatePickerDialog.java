package com.dormevio.zhiyue.android.view.widget;

import android.app.DatePickerDialog;
import android.content.Context;

import java.util.Calendar;

/**
 * Picks a month and day (a birthday) in the current year.
 */
public class MDDatePickerDialog extends DatePickerDialog {

	public MDDatePickerDialog(Context context, OnDateSetListener listener, int monthOfYear, int dayOfMonth) {
		// The year is always the current one; monthOfYear counts from 0 as in Calendar.
		super(context, listener, Calendar.getInstance().get(Calendar.YEAR), monthOfYear, dayOfMonth);
		setTitle("选择日期");
	}
}

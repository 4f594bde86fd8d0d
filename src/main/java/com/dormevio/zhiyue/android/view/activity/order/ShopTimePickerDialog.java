/*
 * Shows a screen-sized 24-hour time picker dialog preset from an hour:minute string. On OK, it
 * passes the chosen time, zero-padded and formatted through a string resource, to the callback.
 * Cancel and taps on the background close it without calling back.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;

public class ShopTimePickerDialog {

	/**
	 * Receives the formatted time string once, and only when OK is tapped.
	 */
	public interface ConfirmCallback {
		void handle(String hourMin);
	}

	public static void createDialog(final Context context,
			LayoutInflater inflater, String hourMin, final ConfirmCallback callback) {

		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);
		final View root = inflater.inflate(R.layout.dialog_time_picker, null);

		((TimePicker) root.findViewById(R.id.time_picker)).setIs24HourView(true);
		
		// Example: "8:30" splits into "8" and "30", setting 8 and 30. A missing part or a
		// non-number is caught, so the picker keeps its default time and a notice is shown.
		String[] hourMins = hourMin.split(":");
		try {
			Integer hour = Integer.parseInt(hourMins[0]);
			Integer minute = Integer.parseInt(hourMins[1]);
			((TimePicker) root.findViewById(R.id.time_picker)).setCurrentHour(hour);
			((TimePicker) root.findViewById(R.id.time_picker)).setCurrentMinute(minute);
		} catch (Exception e) {
			Notice.notice(context, R.string.dialog_time_picker_init_fail);
		}
		
		root.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer hour = ((TimePicker) root.findViewById(R.id.time_picker)).getCurrentHour();
				Integer minute = ((TimePicker) root.findViewById(R.id.time_picker)).getCurrentMinute();
				String hourStr = hour.toString();
				// Single digits get a leading zero, e.g. hour 9 becomes "09" and minute 5 becomes
				// "05".
				if(hourStr.length() == 1) {
					hourStr = "0" + hourStr;
				}
				String minStr = minute.toString();
				if(minStr.length() == 1) {
					minStr = "0" + minStr;
				}
				// The format resource receives the two padded strings as its two arguments.
				String hourMin = String.format(context.getString(R.string.dialog_time_picker_format), hourStr, minStr);
				callback.handle(hourMin);
				dialog.dismiss();
			}
		});

		root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The background layout fills the screen, so a tap outside the picker area dismisses the
		// dialog without calling back.
		root.findViewById(R.id.lay_time_picker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Window dialogWindow = dialog.getWindow();
		// The context is cast to Activity to reach the window manager, so a non-Activity context
		// throws ClassCastException.
		WindowManager m = ((Activity)context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		((LinearLayout)root.findViewById(R.id.lay_time_picker)).setMinimumHeight(d.getHeight());
		((LinearLayout)root.findViewById(R.id.lay_time_picker)).setMinimumWidth(d.getWidth());
		dialog.setContentView(root);
		// Outside-touch cancel is off; dismissal instead goes through the full-screen background
		// layout.
		dialog.setCanceledOnTouchOutside(false);
		
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// The window width is forced to the screen width.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(p);
		dialog.show();

	}
}

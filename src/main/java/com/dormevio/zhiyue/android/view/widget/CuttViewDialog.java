/*
 * Builds and shows a full-screen dialog holding a title, a caller-supplied view and a delete
 * action whose label the caller sets. Cancel, delete, taps on the surrounding lay_preview area and
 * outside touches all dismiss it; only delete also invokes the callback, before dismissing.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CuttViewDialog {

	/**
	 * The view must not already have a parent, because addView rejects a child attached elsewhere;
	 * callback must be non-null since delete calls it directly.
	 */
	public static void createDialog(Context context, LayoutInflater inflater,
			String hint, View view, String deleteText,
			final CuttDialog.ConfirmCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		View root = inflater.inflate(R.layout.dialog_cutt_style_view, null);
		((TextView) root.findViewById(R.id.title)).setText(hint);
		((TextView) root.findViewById(R.id.text_delete)).setText(deleteText);
		((LinearLayout) root.findViewById(R.id.dialog_view)).addView(view);

		root.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		root.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callback.onClick(v);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		root.findViewById(R.id.lay_preview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		// Stretching lay_preview to the display size needs an Activity's window manager; with any
		// other context the layout keeps its own size.
		if (context instanceof Activity) {
			WindowManager windowManager = ((Activity) context).getWindowManager();
			Display display = windowManager.getDefaultDisplay();

			((LinearLayout) root.findViewById(R.id.lay_preview))
					.setMinimumHeight(display.getHeight());
			((LinearLayout) root.findViewById(R.id.lay_preview))
					.setMinimumWidth(display.getWidth());
		}
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}

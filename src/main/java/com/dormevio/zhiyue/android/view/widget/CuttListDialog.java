/*
 * Builds a full-screen list dialog with one tappable row per label in names. Each row passes its
 * index to the caller's click listener, and a tap on the surrounding preview area cancels and
 * closes the dialog. The caller gets the dialog back unshown and must call show(). With null names
 * the dialog is returned without any content view, and no listeners are set.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CuttListDialog {

	/**
	 * Same as the six-argument form with no cancel listener, so a tap on the backdrop only
	 * dismisses the dialog.
	 */
	public static Dialog createDialog(Context context, LayoutInflater inflater,
			String title, final CharSequence[] names,
			final DialogInterface.OnClickListener clickListener) {
		return createDialog(context, inflater, title, names, clickListener,
				null);
	}

	public static Dialog createDialog(Context context, LayoutInflater inflater,
			String title, final CharSequence[] names,
			final DialogInterface.OnClickListener clickListener,
			final DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.dialog_cutt_style_list, null);
		((TextView) root.findViewById(R.id.title)).setText(title);
		if (names != null) {
			for (int i = 0 ; i < names.length; i++) {
				View item = inflater.inflate(
						R.layout.dialog_cutt_style_list_item, null);
				TextView textView = (TextView) item.findViewById(R.id.action_name);
				textView.setText(names[i]);
				// A final copy of the loop counter is needed because the listener captures it; for
				// example, the third label reports index 2. The row listener does not dismiss the
				// dialog, so the caller's listener must do that if needed.
				final int itemIndex = i;
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						clickListener.onClick(dialog, itemIndex);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				((LinearLayout) root.findViewById(R.id.names_list))
						.addView(item);
			}
			// The cancel listener is called by hand before dismiss(), because dismiss() alone does
			// not fire an OnCancelListener.
			root.findViewById(R.id.lay_preview).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (cancelListener != null) {
								cancelListener.onCancel(dialog);
							}
							dialog.dismiss();
							NBSEventTraceEngine.onClickEventExit();
						}
					});

			// The preview area is stretched to the full display size so that taps anywhere outside
			// the rows reach it. Only an Activity context supplies the window manager used for
			// this.
			if (context instanceof Activity) {
				WindowManager m = ((Activity) context).getWindowManager();
				Display d = m.getDefaultDisplay();
				((LinearLayout) root.findViewById(R.id.lay_preview))
						.setMinimumHeight(d.getHeight());
				((LinearLayout) root.findViewById(R.id.lay_preview))
						.setMinimumWidth(d.getWidth());
			}

			dialog.setContentView(root);
			dialog.setCanceledOnTouchOutside(true);
			// Registering the listener on the dialog as well covers the back key and outside
			// touches, which go through cancel() rather than the backdrop click handler.
			if (cancelListener != null) {
				dialog.setOnCancelListener(cancelListener);
			}
			
		}
		return dialog;
	}
}

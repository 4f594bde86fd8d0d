/*
 * Builds and shows a confirm dialog with an on/off checkbox. Both button callbacks receive the
 * cb_enable state read at the moment of the tap, and either callback may be null. Backdrop
 * dismissal, full-display stretching and optional back-key blocking work as in
 * CuttDialog.createDialog.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class CuttDialogWithOnOff {
	/**
	 * isChecked is the cb_enable checkbox state when the button was pressed.
	 */
	public interface ConfirmCallback {
		abstract void onClick(View v, boolean isChecked);
	}

    /**
     * cancel and text are set without blank checks, so an empty cancel label shows as empty.
     */
    public static void createDialog(Context context, LayoutInflater inflater, String title, String text, 
			String confirmText, String cancel, boolean cancelable, final ConfirmCallback callback,
			final ConfirmCallback cancelCallback, boolean key) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		final View root = inflater.inflate(R.layout.dialog_cutt_with_on_off_style, null);
		((TextView) root.findViewById(R.id.text)).setText(text);
		((TextView) root.findViewById(R.id.title)).setText(title);
		((TextView) root.findViewById(R.id.text_cancel)).setText(cancel);
		((TextView) root.findViewById(R.id.text_ok)).setText(confirmText);
 
		root.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel dismisses before notifying, while OK notifies before dismissing.
				dialog.dismiss();
				if (cancelCallback != null) {
					cancelCallback.onClick(v, ((CheckBox) root.findViewById(R.id.cb_enable)).isChecked());
				}
			}
		});

		root.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClick(v, ((CheckBox) root.findViewById(R.id.cb_enable)).isChecked());
				}
				dialog.dismiss();
			}
		});

		// A backdrop tap closes the dialog only when it is cancelable and there is no cancel
		// callback.
		root.findViewById(R.id.lay_preview).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelCallback == null && cancelable) {
					dialog.dismiss();
				}
			}
		});
		if (context instanceof Activity) {
			WindowManager wm = ((Activity) context).getWindowManager();
			Display display = wm.getDefaultDisplay();
			((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumHeight(display
					.getHeight());
			((LinearLayout) root.findViewById(R.id.lay_preview)).setMinimumWidth(display.getWidth());
		}
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(cancelable);

		if (key) {
			dialog.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Swallows the back key's ACTION_DOWN so back cannot close the dialog.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
						return true;
					} else {
						return false; // 默认返回 false
					}
				}
			});
		}

		dialog.show();
	}

}

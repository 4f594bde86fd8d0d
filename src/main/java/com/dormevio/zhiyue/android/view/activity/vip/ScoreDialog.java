/*
 * Shows a full-screen dialog with a sign-in text and a points value prefixed with "+", then tries
 * to close it after two seconds through dismiss. dismiss closes the dialog and runs the callback
 * only while the flag is still set and the application reports it is in use. Otherwise it attaches
 * a tap listener to the dialog's root layout, so a tap tries again.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class ScoreDialog {

	final Activity activity;
	Handler handler;
	Callback callback;
	/**
	 * Cleared after the first successful close, so the callback runs at most once from dismiss.
	 */
	private boolean flag = true;
	final SafeDialog dialog;

	public interface Callback {
		void handle();
	}

	public ScoreDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		dialog = new SafeDialog(activity, R.style.signin_dialog);
	}

	public boolean show(String text_signin, String text_integral) {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View popupView = View.inflate(activity, R.layout.dialog_signin, null);
		((TextView) popupView.findViewById(R.id.text_signin)).setText(text_signin);
		((TextView) popupView.findViewById(R.id.text_integral)).setText("+" + text_integral);
		dialog.setContentView(popupView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The Handler binds to the looper of the calling thread, so show must run on a thread that
		// has one, such as the main thread.
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 2000);
		return true;
	}

	public void dismiss() {
		if (flag && ((ZhiyueApplication) activity.getApplication()).isAppInUse()) {
			dialog.dismiss();
			flag = false;
			if (callback != null)
				callback.handle();
		} else {
			dialog.findViewById(R.id.lay_dialog).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					dismiss();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
}

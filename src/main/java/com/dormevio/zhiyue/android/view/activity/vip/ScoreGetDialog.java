/*
 * Uses the same close logic as ScoreDialog but with its own layout and two show variants. The
 * one-argument form writes the points with a "+" prefix and closes after two seconds. The
 * two-argument form writes both texts as given and closes after one second. In either case dismiss
 * closes only once and only while the application is in use, and falls back to a tap listener on
 * the root layout.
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

public class ScoreGetDialog {

	final Activity activity;
	Handler handler;
	Callback callback;
	/**
	 * Stays true until the first close, which keeps the callback from running twice.
	 */
	private boolean flag = true;
	final SafeDialog dialog;

	public interface Callback {
		void handle();
	}

	public ScoreGetDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		dialog = new SafeDialog(activity, R.style.signin_dialog);
	}

	public boolean show(String text_integral) {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View popupView = View.inflate(activity, R.layout.dialog_signin_get, null);
		((TextView) popupView.findViewById(R.id.text_integral)).setText("+" + text_integral);
		dialog.setContentView(popupView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 2000);
		return true;
	}

	public boolean show(String text_signin, String text_integral) {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View popupView = View.inflate(activity, R.layout.dialog_signin_get, null);
		((TextView) popupView.findViewById(R.id.text_integral)).setText(text_integral);
		((TextView) popupView.findViewById(R.id.text_signin)).setText(text_signin);
		dialog.setContentView(popupView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 1000);
		return true;
	}

	public void dismiss() {
		if (flag && ((ZhiyueApplication) activity.getApplication()).isAppInUse()) {
			dialog.dismiss();
			flag = false;
			if (callback != null)
				callback.handle();
		} else {
			// When the close is refused, a tap on the root layout re-enters dismiss, which checks
			// the same conditions again.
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

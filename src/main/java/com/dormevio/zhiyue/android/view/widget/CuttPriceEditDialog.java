/*
 * Shows a modal price-entry dialog over the host activity, which is dimmed while the dialog is
 * open. The field is prefilled, then focused 500 ms later. OK parses the text, rejects input that
 * does not parse or is negative, passes the price to PriceCallback, and closes the dialog. The
 * activity window's alpha is lowered to 0.7 when the dialog opens and set back to 1 by the dismiss
 * listener 300 ms after the dialog closes. Each createDialog call builds a new Dialog and replaces
 * root.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Timer;
import java.util.TimerTask;

public class CuttPriceEditDialog {

	/**
	 * Receives the accepted price as a double. It is called before the dialog is dismissed.
	 */
	public interface PriceCallback {
		public void onPrice(double price);
	}

	ZhiyueApplication application;
	LayoutInflater inflater;
	PriceCallback callback;
	Activity activity;
	View root;

	/**
	 * Fetched once in the constructor. Both buttons use it to toggle the soft keyboard after
	 * closing the dialog.
	 */
	private final InputMethodManager imm ;

	public CuttPriceEditDialog(Activity activity, LayoutInflater inflater,
			PriceCallback callback) {
		this.activity = activity;
		this.inflater = inflater;
		this.application = (ZhiyueApplication) activity.getApplication();
		this.callback = callback;
		this.imm=(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);;

	}

	public void createDialog(float price) {
		createDialog(price, false);
	}

	public void createDialog(float price, boolean needPriceLimit) {
		final Dialog dialog = new Dialog(activity,
				R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		root = inflater.inflate(R.layout.dialog_price_edit, null);

		final EditText etPrice = (EditText) root.findViewById(R.id.price);
		// This only makes the limit notice view visible. The OK handler applies no bound other
		// than rejecting negative values.
		if (needPriceLimit) {
			root.findViewById(R.id.price_limit).setVisibility(
					View.VISIBLE);
		}
		// The focus and keyboard call run 500 ms later, posted from the Timer thread to the UI
		// thread, so the dialog has been shown by then.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								etPrice.setFocusable(true);
								etPrice.setFocusableInTouchMode(true);
								etPrice.requestFocus();
								ViewUtils.hideSoftInputMode(etPrice, activity,
										false);
							}
						});
					}
				}, 500);

		// A price of exactly zero shows an empty field rather than formatted text.
		if (price == 0f)
			etPrice.setText(null);
		else
			etPrice.setText(StringUtils.formatPrice(price));
		// Moves the cursor to the end of the prefilled text; for example, five characters give
		// selection index 5.
		int index = etPrice.getText().toString().length();
		etPrice.setSelection(index);
		root.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// An empty field makes parseDouble throw, so the failure notice appears and the
				// dialog stays open.
				double price = 0;
				try {
					price = Double.parseDouble(etPrice.getText().toString());
				} catch (Exception ex) {
					Notice.notice(activity, R.string.order_price_failed);
					// Every early return must call onClickEventExit to pair with the enter call
					// above.
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Zero is accepted; only values below zero are rejected here.
				if (price < 0) {
					Notice.notice(activity, R.string.order_price_failed);
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (callback != null) {
					callback.onPrice(price);
				}
				dialog.dismiss();
				// Toggles the keyboard that was opened for the field so that it goes away along
				// with the dialog.
				imm.toggleSoftInput(1, 0);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		root.findViewById(R.id.text_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dialog.dismiss();
						imm.toggleSoftInput(1, 0);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		WindowManager m = activity.getWindowManager();
		m.getDefaultDisplay();
		// 设置背景
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);
		dialog.setContentView(root);
		// Outside touches do not close the dialog; together with the key listener, only OK and
		// Cancel close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				// Consuming the back key's down event keeps back from cancelling the dialog.
				return (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface d) {
				// The Handler is bound to the thread that runs onDismiss. It restores full opacity
				// 300 ms after the dialog closes.
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                        lp.alpha = 1f;
                        activity.getWindow().setAttributes(lp);
						
					}
				}, 300);
			}
		});
		dialog.show();
	}
}

/*
 * Shows a full-window dialog for entering a price, with a "免费" checkbox inserted right after the
 * price field that disables the field while it is checked. OK parses the trimmed text. Unparsable
 * or negative input gets a notice and the dialog stays open; otherwise the value and the checkbox
 * state go to the callback and the dialog is dismissed. Cancel only dismisses. Touches outside do
 * not close it, and the Back key's press is consumed.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * The price of a second-hand item for sale, or "免费" (free); an empty price means negotiable
 * (0).
 */
public class CuttSecondHandPriceEditDialog {

	public interface PriceCallback {
		void onPrice(double price, boolean isFree);
	}

	final Activity activity;
	final LayoutInflater inflater;
	final PriceCallback callback;

	public CuttSecondHandPriceEditDialog(Activity activity, LayoutInflater inflater, PriceCallback callback) {
		this.activity = activity;
		this.inflater = inflater;
		this.callback = callback;
	}

	public void createDialog(float price, boolean isFree) {
		final Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = inflater.inflate(R.layout.dialog_price_edit, null);
		final EditText etPrice = (EditText) root.findViewById(R.id.price);
		final CheckBox free = new CheckBox(activity);
		free.setText("免费");
		free.setChecked(isFree);
		((ViewGroup) etPrice.getParent()).addView(free, ((ViewGroup) etPrice.getParent()).indexOfChild(etPrice) + 1);
		etPrice.setEnabled(!isFree);
		free.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				etPrice.setEnabled(!checked);
			}
		});
		// Zero or free shows an empty field rather than a number.
		if (price == 0f || isFree)
			etPrice.setText(null);
		else
			etPrice.setText(StringUtils.formatPrice(price));
		// Puts the cursor after any prefilled text.
		etPrice.setSelection(etPrice.getText().length());

		root.findViewById(R.id.text_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Stays 0 when free is checked or the field is empty, so free reports onPrice(0,
				// true) and an empty field reports onPrice(0, false).
				double value = 0;
				if (!free.isChecked()) {
					String text = etPrice.getText().toString().trim();
					if (text.length() > 0) {
						try {
							value = Double.parseDouble(text);
						} catch (NumberFormatException e) {
							Notice.notice(activity, R.string.order_price_failed);
							// Each return path calls onClickEventExit to match the enter call
							// above.
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
					if (value < 0) {
						Notice.notice(activity, R.string.order_price_failed);
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (callback != null) {
					callback.onPrice(value, free.isChecked());
				}
				dialog.dismiss();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		root.findViewById(R.id.text_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Consumes only the Back key's down event; every other key passes through.
				return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
			}
		});
		dialog.show();
	}
}

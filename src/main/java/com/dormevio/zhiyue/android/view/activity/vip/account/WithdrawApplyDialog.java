/*
 * Builds a full-screen password prompt that submits a withdrawal request and reports the outcome
 * through WithdrawCallback. Each show() call inflates a fresh layout, shows the amount, and wires
 * the password field, the show/hide toggle, the cancel and forget-password links and the OK button
 * before displaying the dialog. OK sends itemId, the amount and the password through
 * OrderAsyncTask.withdrawApply; the reply handler either keeps the dialog open with a
 * wrong-password notice or dismisses it and calls onFail or onSuccess. The display field carries
 * the toggle's state between clicks and show() does not reset it.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.SafeDialog;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class WithdrawApplyDialog { 
	/**
	 * Reply code that keeps the dialog open with the wrong-password notice rather than reporting a
	 * failure.
	 */
	static final String WRONG_PASSWORD = "5";
	final Context context;
	final SafeDialog dialog;
	/**
	 * Sent unchanged with every withdrawal request.
	 */
	final String itemId = "0";
	/**
	 * Flipped on each tap of the eye icon; true shows the password as plain text.
	 */
	boolean display = false;

	public WithdrawApplyDialog(Context context) {
		this.context = context;
		dialog = new SafeDialog((Activity) context, R.style.signin_dialog);
	}

	public void show(final float withDrawAmount, final WithdrawCallback callback) {

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final ViewGroup root = (ViewGroup) View.inflate((Activity) context,
				R.layout.dialog_account_withdraw_apply_password, null);
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, context, true);
				}
				return false;
			}
		});

		((TextView) root.findViewById(R.id.text_withdraw_amount)).setText(StringUtils.formatPrice(withDrawAmount));
		((EditText) root.findViewById(R.id.edit_account_password)).addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Any edit clears an earlier wrong-password notice and brings back the forget-password
			// link that the notice had replaced.
			@Override
			public void afterTextChanged(Editable s) {

				root.findViewById(R.id.text_wrong_password).setVisibility(View.GONE);
				root.findViewById(R.id.text_forget_password).setVisibility(View.VISIBLE);
			}
		});

		root.findViewById(R.id.img_display_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				display = !display;
				if (display) {
					((EditText) root.findViewById(R.id.edit_account_password))
							.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					((EditText) root.findViewById(R.id.edit_account_password))
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Moves the cursor to the end of the text after the transformation method is
				// swapped.
				String oldPassword = ((EditText) root.findViewById(R.id.edit_account_password)).getText().toString();
				((EditText) root.findViewById(R.id.edit_account_password)).setSelection(oldPassword.length());
			}
		});

		((TextView) root.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		root.findViewById(R.id.text_forget_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null)
					callback.onForgetPassword();
			}
		});

		((TextView) root.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = ((EditText) root.findViewById(R.id.edit_account_password)).getText().toString();
				if (StringUtils.isBlank(password)) {
					Notice.notice(context, R.string.account_input_password_warning);
					return;
				}
				// Disabled so repeated taps cannot send a second request while one is pending;
				// handle() enables it again.
				root.findViewById(R.id.btn_ok).setEnabled(false);

				OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) ((Activity) context)
						.getApplication()).getZhiyueModel());
				orderAsyncTask.withdrawApply(itemId, withDrawAmount, password,
						new GenericAsyncTask.Callback<AccountInfoMeta>() {
							@Override
							public void onBegin() {

							}

							@Override
							public void handle(Exception ex, AccountInfoMeta item, int what) {
								// Re-enabled before branching so that in the wrong-password case,
								// which leaves the dialog open, the user can submit again.
								root.findViewById(R.id.btn_ok).setEnabled(true);

								// Checked in order: an exception or a null reply fails with an
								// empty message plus a toast; code WRONG_PASSWORD keeps the dialog
								// open; any other code except "0" fails with the server's message;
								// "0" is treated as success.
								if (ex != null) {
									if (callback != null)
										callback.onFail("");

									Notice.notice(context, context.getString(R.string.action_fail) + ":"
											+ ex.getMessage());
									dialog.dismiss();
								} else if (item == null) {
									if (callback != null)
										callback.onFail("");

									Notice.notice(context, R.string.action_fail);
									dialog.dismiss();
								} else if (StringUtils.equals(item.getCode(), WRONG_PASSWORD)) {
									root.findViewById(R.id.text_wrong_password).setVisibility(View.VISIBLE);
									root.findViewById(R.id.text_forget_password).setVisibility(View.GONE);
								} else if (!StringUtils.equals(item.getCode(), "0")) {
									if (callback != null)
										callback.onFail(item.getMessage());
									dialog.dismiss();
								} else {
									// Removing the listener keeps the button from sending the same
									// withdrawal again while the dialog closes.
									root.findViewById(R.id.btn_ok).setOnClickListener(null);
									dialog.dismiss();
									if (callback != null)
										callback.onSuccess(item, withDrawAmount);
								}
							}
						});
			}
		});

		// The layout is attached only after every listener is wired, and the dialog is shown last.
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public interface WithdrawCallback {
		void onSuccess(AccountInfoMeta accountInfo, float withDrawAmount);

		void onFail(String msg);

		void onForgetPassword();
	}

}

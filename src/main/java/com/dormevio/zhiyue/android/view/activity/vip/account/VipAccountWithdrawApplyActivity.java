/*
 * Shows the withdrawal form for one bank card, lets the user enter an amount up to the balance
 * passed in, and reports back to the launching activity through a result code. startForResult
 * packs the amount and card details into intent extras; onCreate calls show(), which reads them
 * back, closes the screen when there is no signed-in user, fills the card row and wires the
 * buttons. The apply button checks the input with getWithdrawAmount and hands the amount to
 * WithdrawApplyDialog, whose callbacks switch the screen to the success or failure layout. Once
 * the success layout is shown, the withdrawSuccess flag makes the public finish() report RESULT_OK
 * and makes onSaveInstanceState keep the success texts for recreation.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.conf.ImageLoaderZhiyue;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipForgetPasswordActivity;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

/**
 * 提现申请
 *
 */

public class VipAccountWithdrawApplyActivity extends FrameActivityBase {
	/**
	 * REQUEST_FORGET_PASSWORD and RESULT_CHANGE_CARD share the value 100, but one is a request
	 * code and the other a result code, so they do not clash.
	 */
	static final int REQUEST_FORGET_PASSWORD = 100;
	static final int RESULT_CHANGE_CARD = 100;
	/**
	 * Extra keys written by startForResult and read back in show(); the SUCCESS_* keys carry the
	 * success screen's texts through a saved instance state.
	 */
	static final String AMOUNT = "AMOUNT";
	static final String BANK_ID = "BANK_ID";
	static final String BANK_NAME = "BANK_NAME";
	static final String BANK_ICON = "BANK_ICON";
	static final String CARD_NUM = "CARD_NUM";
	static final String CARD_TYPE = "CARD_TYPE";
	public static final String ITEM_ID = "ITEM_ID";
	static final String WITHDRAW_SUCCESS = "WITHDRAW_SUCCESS";
	static final String SUCCESS_AMOUNT_TEXT = "SUCCESS_AMOUNT_TEXT";
	static final String SUCCESS_CARD_TEXT = "SUCCESS_CARD_TEXT";
	static final String SUCCESS_TIME_TEXT = "SUCCESS_TIME_TEXT";

	/**
	 * Upper limit for the entered amount, also shown in the input hint; it is 0 when the AMOUNT
	 * extra is missing, so every positive entry is then rejected.
	 */
	float amount;
	String bankId;
	String bankName;
	String bankIcon;
	String cardNum;
	String cardType;
	/**
	 * Set only by onSuccess from the server's reply.
	 */
	AccountInfoMeta accountInfoMeta;
	/**
	 * Set by showSuccess; read by finish() and onSaveInstanceState.
	 */
	boolean withdrawSuccess = false;

	/**
	 * The caller's requestCode is passed through unchanged; results come back as RESULT_OK,
	 * RESULT_CHANGE_CARD or the default from super.finish().
	 */
	public static void startForResult(Activity activity, float amount, String bankId, String bankName, String bankIcon,
			String cardNum, String cardType, int requestCode) {
		Intent intent = new Intent(activity, VipAccountWithdrawApplyActivity.class);
		intent.putExtra(AMOUNT, amount);
		intent.putExtra(BANK_ID, bankId);
		intent.putExtra(BANK_NAME, bankName);
		intent.putExtra(BANK_ICON, bankIcon);
		intent.putExtra(CARD_NUM, cardNum);
		intent.putExtra(CARD_TYPE, cardType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_account_withdraw_apply);
		((TextView) findViewById(R.id.header_title)).setText(R.string.withdraw_deposit);
		initSlidingMenu(true);

		// Hides the soft keyboard when the form background is touched; returning false lets the
		// touch still reach the child views.
		findViewById(R.id.lay_withdraw).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});
		// show() runs first so the extras and listeners are in place; a recreated success screen
		// then overlays the form and restores the saved texts instead of rebuilding them from a
		// server reply.
		show();
		if (savedInstanceState != null && savedInstanceState.getBoolean(WITHDRAW_SUCCESS, false)) {
			showSuccess();
			((TextView) findViewById(R.id.text_account_withdraw_amount))
					.setText(savedInstanceState.getCharSequence(SUCCESS_AMOUNT_TEXT));
			((TextView) findViewById(R.id.text_account_withdraw_bank_card))
					.setText(savedInstanceState.getCharSequence(SUCCESS_CARD_TEXT));
			((TextView) findViewById(R.id.text_account_withdraw_time))
					.setText(savedInstanceState.getCharSequence(SUCCESS_TIME_TEXT));
		}
	}

	private void show() {
		amount = getIntent().getFloatExtra(AMOUNT, 0);
		bankId = getIntent().getStringExtra(BANK_ID);
		bankName = getIntent().getStringExtra(BANK_NAME);
		bankIcon = getIntent().getStringExtra(BANK_ICON);
		cardNum = getIntent().getStringExtra(CARD_NUM);
		cardType = getIntent().getStringExtra(CARD_TYPE);

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		// Without a signed-in, non-anonymous user the screen closes before any view is filled.
		if (user == null || user.isAnonymous()) {
			finish();
			return;
		}

		ImageLoaderZhiyue.getInstance().displayImagePortrait37to37(bankIcon, (ImageView) findViewById(R.id.img_bank_ico));
		((TextView) findViewById(R.id.text_bank_name)).setText(bankName);
		((TextView) findViewById(R.id.text_card_num))
				.setText(getString(R.string.account_card_tail_num) + StringUtils.formatCardTailNum(cardNum)
						+ cardType);
		((AutoHideSoftInputEditView) findViewById(R.id.edit_withdraw_amount)).setHint(String.format(
				getString(R.string.account_withdraw_amount_hint), StringUtils.formatPrice(amount)));
		// Leaves with RESULT_CHANGE_CARD, the same result the failure layout's bind-card button
		// sends.
		findViewById(R.id.text_change_card).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(RESULT_CHANGE_CARD);
			}
		});
		// A new WithdrawApplyDialog is built on each tap; a zero or negative amount from
		// getWithdrawAmount stops here, after it has already shown any notice.
		findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float withDrawAmount = getWithdrawAmount();
				if (withDrawAmount <= 0)
					return;
				WithdrawApplyDialog dialog = new WithdrawApplyDialog(getActivity());
				dialog.show(withDrawAmount, new WithdrawApplyDialog.WithdrawCallback() {
					@Override
					public void onSuccess(AccountInfoMeta result, float withDrawAmount) {
						VipAccountWithdrawApplyActivity.this.onSuccess(result, withDrawAmount);
					}

					@Override
					public void onFail(String msg) {
						VipAccountWithdrawApplyActivity.this.onFail(msg);
					}

					@Override
					public void onForgetPassword() {
						// Started from this activity while the dialog stays open on top.
						Intent intent = new Intent(getActivity(), VipForgetPasswordActivity.class);
						getActivity().startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
					}
				});
			}
		});
	}

	/**
	 * Parses the amount field and returns 0 for anything unusable. With amount 100: "" throws and
	 * is caught, showing a notice and returning 0; "150" exceeds 100, showing the same notice and
	 * returning 0; "50.5" is returned as 50.5; "-3" is returned as -3 with no notice, and the
	 * caller's <= 0 check drops it silently.
	 */
	private float getWithdrawAmount() {
		float withDrawAmount;
		String strWithDrawAmount = ((AutoHideSoftInputEditView) findViewById(R.id.edit_withdraw_amount)).getText()
				.toString();
		try {
			withDrawAmount = Float.valueOf(strWithDrawAmount);
		} catch (Exception e) {
			notice(R.string.account_withdraw_amount_error);
			return 0;
		}
		if (withDrawAmount > amount) {
			notice(R.string.account_withdraw_amount_error);
			return 0;
		}
		return withDrawAmount;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The flag is always saved; the three texts are saved only after success, since onCreate
		// reads them only when the flag is true.
		outState.putBoolean(WITHDRAW_SUCCESS, withdrawSuccess);
		if (withdrawSuccess) {
			outState.putCharSequence(SUCCESS_AMOUNT_TEXT,
					((TextView) findViewById(R.id.text_account_withdraw_amount)).getText());
			outState.putCharSequence(SUCCESS_CARD_TEXT,
					((TextView) findViewById(R.id.text_account_withdraw_bank_card)).getText());
			outState.putCharSequence(SUCCESS_TIME_TEXT,
					((TextView) findViewById(R.id.text_account_withdraw_time)).getText());
		}
	}

	@Override
	public void finish() {
		if (withdrawSuccess) {
			// After a successful withdrawal, every exit path (back, sliding menu, finish calls)
			// reports RESULT_OK so the caller refreshes the balance instead of seeing
			// a cancel.
			finish(RESULT_OK);
		} else {
			super.finish();
		}
	}

	/**
	 * Private overload that sets an explicit result code. It calls super.finish() directly so the
	 * override above cannot replace the code with RESULT_OK.
	 */
	private void finish(int result) {
		if (withdrawSuccess && accountInfoMeta != null) {
		}
		setResult(result);
		super.finish();
	}

	/**
	 * The amount shown comes from the user's entry, while the card and time come from the server's
	 * AccountInfoMeta, whose account is reduced to its tail by formatCardTailNum.
	 */
	private void onSuccess(AccountInfoMeta result, float withDrawAmount) {
		accountInfoMeta = result;
		showSuccess();

		((TextView) findViewById(R.id.text_account_withdraw_amount)).setText("¥" + StringUtils.formatPrice(withDrawAmount));
		String cardTailNum = StringUtils.formatCardTailNum(accountInfoMeta.getAccount());
		((TextView) findViewById(R.id.text_account_withdraw_bank_card)).setText(accountInfoMeta.getBank().getName()
				+ " (" + cardTailNum + ")");
		((TextView) findViewById(R.id.text_account_withdraw_time)).setText(accountInfoMeta.getTime());
	}

	/**
	 * The success layout in place of the form; its button leaves with RESULT_OK.
	 */
	private void showSuccess() {
		// Set before the layouts change so any exit from this point goes through the RESULT_OK
		// branch of finish().
		withdrawSuccess = true;
		findViewById(R.id.lay_withdraw).setVisibility(View.GONE);
		findViewById(R.id.lay_withdraw_success).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_withdraw_fail).setVisibility(View.GONE);

		findViewById(R.id.btn_success).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish(RESULT_OK);
			}

		});

	}

	private void onFail(String msg) {
		findViewById(R.id.lay_withdraw).setVisibility(View.GONE);
		findViewById(R.id.lay_withdraw_success).setVisibility(View.GONE);
		findViewById(R.id.lay_withdraw_fail).setVisibility(View.VISIBLE);

		// The dialog passes an empty message for network errors and null replies, so in those
		// cases the notice line is hidden and only its toast explains the failure.
		if (StringUtils.isNotBlank(msg)) {
			findViewById(R.id.text_withdraw_fail_notice).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_withdraw_fail_notice)).setText(msg);
		} else {
			findViewById(R.id.text_withdraw_fail_notice).setVisibility(View.GONE);
		}

		findViewById(R.id.btn_bind_card).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(RESULT_CHANGE_CARD);
			}
		});

		// Only the layout visibility is switched back, so the amount typed earlier is still in the
		// field for another attempt.
		findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.lay_withdraw).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_withdraw_success).setVisibility(View.GONE);
				findViewById(R.id.lay_withdraw_fail).setVisibility(View.GONE);
			}
		});

	}

}

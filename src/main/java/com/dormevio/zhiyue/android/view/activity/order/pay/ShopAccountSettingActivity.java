/*
 * Shows a shop account summary for an item and leads to the card binding, payment mode, withdrawal
 * record and withdrawal application screens. show() fetches AccountInfoMeta asynchronously. On
 * success, init() wires the rows and initAccountInfo() fills in the amounts and picks which
 * withdrawal button is visible; on failure the screen closes. Child screens that return RESULT_OK
 * trigger a fresh fetch, which refreshes the summary after binding, a mode change or a withdrawal.
 * The payment flags persist across recreation and are returned from finish() when they differ from
 * those received.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ShopAccountSettingActivity extends FrameActivityBase {

	/**
	 * Minimum unpaid amount for the withdrawal button. The comparison is >=, so 100.0 qualifies
	 * and 99.9 does not.
	 */
	final static float PAY_THRESHOLD = 100f;
	final static String ORDER_ITEM_ID = "ORDER_ITEM_ID";
	final static String ORDER_CASH_PAY = "ORDER_CASH_PAY";
	final static String ORDER_CAN_PAY_ONLINE = "ORDER_CAN_PAY_ONLINE";

	/**
	 * These codes tell onActivityResult which child screen produced a result.
	 */
	final static int REQUEST_CARD_BIND = 0x01;
	final static int REQUEST_BIND_PHONE = 0x02;
	final static int REQUEST_VERIFY_PHONE_FOR_BIND = 0x03;
	final static int REQUEST_PAY_MODE = 0x04;
	final static int REQUEST_WITHDRAW_APPLY = 0x05;

	ZhiyueApplication application;
	String itemId;
	boolean cashPayEnable;
	boolean canPayOnline;

	/**
	 * Stays null until the first successful fetch. The card-bind and pay-mode handlers read it,
	 * and they are attached only after it is set.
	 */
	AccountInfoMeta accountInfoMeta;

	/**
	 * Launches for a result, so the caller receives whatever finish() sets.
	 */
	public static void start(Activity activity, String itemId,
			boolean canPayOnline, boolean cashPay, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountSettingActivity.class);
		intent.putExtra(ORDER_ITEM_ID, itemId);
		intent.putExtra(ORDER_CAN_PAY_ONLINE, canPayOnline);
		intent.putExtra(ORDER_CASH_PAY, cashPay);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_setting);
		initSlidingMenu(true);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.account_manage);
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		application = (ZhiyueApplication) getApplication();

		itemId = getIntent().getStringExtra(ORDER_ITEM_ID);
		canPayOnline = getIntent().getBooleanExtra(ORDER_CAN_PAY_ONLINE, false);
		cashPayEnable = getIntent().getBooleanExtra(ORDER_CASH_PAY, false);

		// Saved flags override the intent values, keeping changes received from the pay-mode
		// screen across recreation.
		if (savedInstanceState != null) {
			canPayOnline = savedInstanceState.getBoolean(ORDER_CAN_PAY_ONLINE,
					canPayOnline);
			cashPayEnable = savedInstanceState.getBoolean(ORDER_CASH_PAY,
					cashPayEnable);
		}

		// Row listeners are not attached here; they wait for the fetch started by show() to
		// succeed.
		show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ORDER_CAN_PAY_ONLINE, canPayOnline);
		outState.putBoolean(ORDER_CASH_PAY, cashPayEnable);
	}

	private void show() {
		// Each call starts a new fetch; onActivityResult calls it again to refresh the screen.
		new OrderAsyncTask(application.getZhiyueModel()).getAccountInfo(itemId,
				new Callback<AccountInfoMeta>() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception error,
							AccountInfoMeta result, int updateCount) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);

						// Any fetch failure shows a notice and closes the screen, since nothing
						// below can work without account data.
						if (error != null) {
							Notice.notice(getActivity(),
									getString(R.string.get_fail)
											+ error.getMessage());
							finish();
							return;
						}

						if (result == null) {
							Notice.notice(getActivity(),
									getString(R.string.get_fail));
							finish();
							return;
						}

						// Stored before init() because init() and its click handlers read this
						// field.
						accountInfoMeta = result;

						init();
					}
				});
	}

	private void init() {
		final User user = application.getZhiyueModel().getUser();
		// Requires fetched data and a signed-in, non-anonymous user; otherwise the screen closes.
		if (accountInfoMeta == null || user == null || user.isAnonymous()) {
			finish();
			return;
		}

		initAccountInfo(application, accountInfoMeta.getAmount(),
				accountInfoMeta.getWithdrawTotal(),
				accountInfoMeta.getAccount(), accountInfoMeta.getStatus());

		findViewById(R.id.lay_withdraw_list).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ShopAccountPayRecordListActivity.start(getActivity(),
								itemId);
					}
				});

		findViewById(R.id.lay_bind_card).setClickable(true);
		findViewById(R.id.lay_bind_card).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a phone, the user goes to phone binding first, and
						// onActivityResult then moves on to card binding with the returned
						// VERIFY_CODE. With a phone, card binding opens straight away with an
						// empty code.
						if (StringUtils.isBlank(user.getPhone())) {
							VipBindPhoneActivity.startForResult(getActivity(),
									REQUEST_BIND_PHONE, "", "account");
						} else {
							ShopAccountCardBindActivity.startForResult(
									getActivity(), itemId, user.getPhone(),
									accountInfoMeta.getAccount(),
									accountInfoMeta.getBankName(),
									accountInfoMeta.getName(), "",
									REQUEST_CARD_BIND);
						}
					}
				});

		findViewById(R.id.lay_pay_mode).setClickable(true);
		findViewById(R.id.lay_pay_mode).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passes the current flags, plus whether an account number exists, to the
						// pay-mode screen.
						ShopAccountPayModeActivity.startForResult(
								getActivity(), itemId, canPayOnline,
								cashPayEnable,
								StringUtils.isNotBlank(accountInfoMeta
										.getAccount()), REQUEST_PAY_MODE);
					}
				});
	}

	private void initAccountInfo(ZhiyueApplication application,
			float accountUnPayedSum, float accountPayedSum, String cardNum,
			int accountStatus) {

		((TextView) findViewById(R.id.text_account_unpayed_sum))
				.setText(Float.toString(accountUnPayedSum)
						+ getString(R.string.pay_account_unit));
		((TextView) findViewById(R.id.text_account_payed_sum))
				.setText(Float.toString(accountPayedSum)
						+ getString(R.string.pay_account_unit));

		// Starts from the "cannot withdraw" state: the invalid button and threshold text are
		// shown, and the real button is hidden with its listener removed. Because show() can run
		// again after a withdrawal, this reset stops an earlier listener or visibility from
		// lingering.
		findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(View.VISIBLE);

		findViewById(R.id.text_withdraw_threshold).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_ask_for_pay).setVisibility(View.GONE);
		findViewById(R.id.btn_ask_for_pay).setOnClickListener(null);

		if (StringUtils.isNotBlank(cardNum)) {
			findViewById(R.id.text_card_number_hint).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_card_number))
					.setText(StringUtils.getCoveredCardNum(cardNum));
			findViewById(R.id.text_card_number).setVisibility(View.VISIBLE);

			// Withdrawal needs both a bound card and enough funds. For example, a card with 150.0
			// unpaid shows the real button; 80.0 keeps the invalid button and threshold text.
			if (accountUnPayedSum >= PAY_THRESHOLD) {
				findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(
						View.GONE);

				findViewById(R.id.btn_ask_for_pay).setVisibility(View.VISIBLE);
				findViewById(R.id.text_withdraw_threshold).setVisibility(
						View.GONE);
				findViewById(R.id.btn_ask_for_pay).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								ShopAccountWithdrawApplyActivity
										.startForResult(
												getActivity(),
												itemId,
												accountInfoMeta.getAmount(),
												REQUEST_WITHDRAW_APPLY);
							}

						});
			}

			// Status 1 overrides the amount check: the invalid button reads as withdrawing and the
			// real button is hidden, even when the amount qualifies.
			if (accountStatus == 1) {
				findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(
						View.VISIBLE);
				((Button) findViewById(R.id.btn_ask_for_pay_invalid))
						.setText(R.string.pay_withdrawing);
				findViewById(R.id.btn_ask_for_pay).setVisibility(View.GONE);
			}
		} else {
			// With no card, the hint is shown and any previously displayed number is cleared.
			findViewById(R.id.text_card_number_hint).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_card_number)).setText("");
			findViewById(R.id.text_card_number).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CARD_BIND
				&& resultCode == Activity.RESULT_OK) {
			show();

		} else if (requestCode == REQUEST_BIND_PHONE
				&& resultCode == Activity.RESULT_OK) {

			// The user is checked again after phone binding; a missing phone closes the screen
			// instead of opening card binding.
			User user = application.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()
					|| StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
				return;
			}

			// The verification code returned by phone binding is passed on to card binding.
			String verifyCode = data.getStringExtra("VERIFY_CODE");
			ShopAccountCardBindActivity.startForResult(getActivity(), itemId,
					user.getPhone(), accountInfoMeta.getAccount(),
					accountInfoMeta.getBankName(), accountInfoMeta.getName(),
					verifyCode, REQUEST_CARD_BIND);

		} else if (requestCode == REQUEST_VERIFY_PHONE_FOR_BIND
				&& resultCode == Activity.RESULT_OK) {

			User user = application.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()
					|| StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
				return;
			}

			String verifyCode = data.getStringExtra("VERIFY_CODE");
			ShopAccountCardBindActivity.startForResult(getActivity(), itemId,
					user.getPhone(), accountInfoMeta.getAccount(),
					accountInfoMeta.getBankName(), accountInfoMeta.getName(),
					verifyCode, REQUEST_CARD_BIND);

		} else if (requestCode == REQUEST_PAY_MODE
				&& resultCode == Activity.RESULT_OK) {

			// The new flags are read with the pay-mode screen's keys, then the account is fetched
			// again.
			canPayOnline = data.getBooleanExtra(
					ShopAccountPayModeActivity.ONLINE_PAY_ENABLE, false);
			cashPayEnable = data.getBooleanExtra(
					ShopAccountPayModeActivity.CASH_PAY_ENABLE, false);
			show();

		} else if (requestCode == REQUEST_WITHDRAW_APPLY
				&& resultCode == Activity.RESULT_OK) {
			show();
		}
	}

	@Override
	public void finish() {

		// Compares the current flags with those in the launching intent and sets RESULT_OK only
		// when one differs. For example, receiving canPayOnline false and ending with true returns
		// a result; switching it on and back off returns none.
		if (canPayOnline != getIntent().getBooleanExtra(ORDER_CAN_PAY_ONLINE,
				false)
				|| cashPayEnable != getIntent().getBooleanExtra(ORDER_CASH_PAY,
						false)) {
			Intent intent = new Intent();
			// Uses the pay-mode screen's keys, so the caller reads this result the same way this
			// screen reads the pay-mode result.
			intent.putExtra(ShopAccountPayModeActivity.ONLINE_PAY_ENABLE,
					canPayOnline);
			intent.putExtra(ShopAccountPayModeActivity.CASH_PAY_ENABLE,
					cashPayEnable);
			setResult(Activity.RESULT_OK, intent);
		}

		super.finish();
	}

}

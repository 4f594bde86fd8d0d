/*
 * Lets the shop owner switch cash and online payment on or off for one item. Tapping a row sends
 * the opposite of the current flag to the server through OrderAsyncTask. Only a successful reply
 * (no error, a non-null result and code 0) flips the local flag and its checkbox. Online switching
 * also needs a phone number on the current user; without one, the screen offers phone binding
 * first. The flags and isChanged survive activity recreation through the saved-state bundle, and
 * finish() hands the final flags back with RESULT_OK only when at least one switch succeeded.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask.Callback;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ShopAccountPayModeActivity extends FrameActivityBase {
	final static String ITEM_ID = "ITEM_ID";
	/**
	 * Public because the calling screen reads the returned intent with these same keys.
	 */
	public final static String ONLINE_PAY_ENABLE = "ONLINE_PAY_ENABLE";
	public final static String CASH_PAY_ENABLE = "CASH_PAY_ENABLE";
	final static String ACCOUNT_CARD_BINDED = "ACCOUNT_CARD_BINDED";

	String itemId;
	boolean onlinePayEnable;
	boolean cashPayEnable;
	/**
	 * Set only after a server-confirmed switch; finish() uses it to decide whether to return a
	 * result.
	 */
	boolean isChanged;

	final static int REQUEST_BIND_PHONE = 100;

	/**
	 * Packs the item id and the caller's current flags into the intent, so the screen opens
	 * showing the caller's state.
	 */
	public static void startForResult(Activity activity, String itemId,
			boolean onlinePayEnable, boolean cashPayEnable,
			boolean accountCardBinded, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountPayModeActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ONLINE_PAY_ENABLE, onlinePayEnable);
		intent.putExtra(CASH_PAY_ENABLE, cashPayEnable);
		intent.putExtra(ACCOUNT_CARD_BINDED, accountCardBinded);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_mode_select);
		((TextView) findViewById(R.id.header_title)).setText(R.string.pay_mode_set);
		initSlidingMenu(true);
		show(savedInstanceState);
	}

	private void show(Bundle savedInstanceState) {

		// The intent gives the starting state. After recreation the saved bundle takes over, which
		// keeps switches made before the restart; the intent value is the fallback.
		itemId = getIntent().getStringExtra(ITEM_ID);

		onlinePayEnable = getIntent().getBooleanExtra(ONLINE_PAY_ENABLE, false);
		cashPayEnable = getIntent().getBooleanExtra(CASH_PAY_ENABLE, false);
		if (savedInstanceState != null) {
			onlinePayEnable = savedInstanceState.getBoolean(ONLINE_PAY_ENABLE, onlinePayEnable);
			cashPayEnable = savedInstanceState.getBoolean(CASH_PAY_ENABLE, cashPayEnable);
			isChanged = savedInstanceState.getBoolean("IS_CHANGED", false);
		}
		// Checkboxes are only ever set to true here; an off flag leaves the layout's default
		// state.
		if (onlinePayEnable)
			((CheckBox) findViewById(R.id.check_select_2)).setChecked(true);
		if (cashPayEnable)
			((CheckBox) findViewById(R.id.check_select_1)).setChecked(true);

		findViewById(R.id.lay_pay_cash).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sends the inverse of the current cash flag. The local flag stays
						// unchanged until the server confirms, so a failed call leaves both state
						// and checkbox as they were.
						new OrderAsyncTask(((ZhiyueApplication) getApplication())
								.getZhiyueModel()).orderSetCashPay(itemId,
								!cashPayEnable,
								new Callback<ActionMessage>() {

									@Override
									public void onBegin() {
										// The row is made unclickable while the request runs, so a
										// second tap cannot send the same inverse value again.
										findViewById(R.id.header_progress)
												.setVisibility(View.VISIBLE);
										findViewById(R.id.lay_pay_cash)
												.setClickable(false);
									}

									@Override
									public void handle(Exception error,
											ActionMessage result, int updateCount) {

										// Progress and clickability are restored before the
										// outcome is checked, so every exit path below re-enables
										// the row.
										findViewById(R.id.header_progress)
												.setVisibility(View.GONE);
										findViewById(R.id.lay_pay_cash)
												.setClickable(true);

										// Error, null result and non-zero code each show a failure
										// notice and return without touching the flag.
										if (error != null) {
											notice(getString(R.string.action_fail)
													+ error.getMessage());
											return;
										}

										if (result == null) {
											notice(getString(R.string.action_fail));
											return;
										}

										if (result.getCode() != 0) {
											notice(getString(R.string.action_fail)
													+ result.getMessage());
											return;
										}

										// The flip matches the value that was sent. For example,
										// cashPayEnable false sends true; on code 0 it becomes
										// true and the checkbox is checked.
										cashPayEnable = !cashPayEnable;
										((CheckBox) findViewById(R.id.check_select_1))
												.setChecked(cashPayEnable);
										isChanged = true;
										notice(R.string.pay_mode_set_success);
									}
								});
					}
				});

		findViewById(R.id.lay_pay_online).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						User user = ((ZhiyueApplication) getApplication())
								.getZhiyueModel().getUser();
						if (user == null) {
							notice(R.string.error_unknown);
							return;
						}

						// A non-blank phone is required before online payment can change.
						// Otherwise the dialog's confirm opens phone binding under
						// REQUEST_BIND_PHONE, and onActivityResult handles the outcome.
						if (StringUtils.isNotBlank(user.getPhone())) {
							doOnlinePay();
						} else {
							CuttDialog.createAlertDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.shop_create_bind_phone),
									"",
									getString(R.string.street_add_group_alert_btn),
									false, false, new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View v) {
											VipBindPhoneActivity
													.startForResult(
															getActivity(),
															REQUEST_BIND_PHONE,
															"", "account");
										}
									});
						}

					}
				});

		findViewById(R.id.lay_rate_info).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The %1$s placeholder is filled with the application's app id before the
						// page opens in the internal browser.
						String url = "http://www.rate-info.example/rate/rate?appId=%1$s";
						InternalBrowserFactory.start(getActivity(),
								getString(R.string.pay_rate_info),
								String.format(url,
										((ZhiyueApplication) getApplication())
												.getAppId()), false, false,
								null, false);
					}
				});
	}

	/**
	 * Same request, callback and flip pattern as the cash row, applied to the online flag and
	 * checkbox 2.
	 */
	private void doOnlinePay() {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
				.orderSetOnlinePay(itemId, !onlinePayEnable,
						new Callback<ActionMessage>() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.lay_pay_online)
										.setClickable(false);
							}

							@Override
							public void handle(Exception error,
									ActionMessage result, int updateCount) {

								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								findViewById(R.id.lay_pay_online)
										.setClickable(true);

								if (error != null) {
									notice(getString(R.string.action_fail)
											+ error.getMessage());
									return;
								}

								if (result == null) {
									notice(getString(R.string.action_fail));
									return;
								}

								if (result.getCode() != 0) {
									notice(getString(R.string.action_fail)
											+ result.getMessage());
									return;
								}

								onlinePayEnable = !onlinePayEnable;
								((CheckBox) findViewById(R.id.check_select_2))
										.setChecked(onlinePayEnable);
								isChanged = true;

								notice(R.string.pay_mode_set_success);
							}
						});
	}

	@Override
	public void finish() {
		// With no successful switch, no result is set, so the caller sees its default result and
		// keeps its own flags.
		if (isChanged) {
			Intent intent = new Intent();
			intent.putExtra(ONLINE_PAY_ENABLE, onlinePayEnable);
			intent.putExtra(CASH_PAY_ENABLE, cashPayEnable);
			setResult(Activity.RESULT_OK, intent);
		}

		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After phone binding, the user is checked again; a missing, anonymous or phoneless user
		// closes the screen. On success nothing more happens, so the user taps the online row
		// again to switch it.
		if (requestCode == REQUEST_BIND_PHONE
				&& resultCode == Activity.RESULT_OK) {

			User user = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()
					|| StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the same three values that show() restores; "IS_CHANGED" must match the key read
		// there.
		outState.putBoolean(ONLINE_PAY_ENABLE, onlinePayEnable);
		outState.putBoolean(CASH_PAY_ENABLE, cashPayEnable);
		outState.putBoolean("IS_CHANGED", isChanged);
	}

}

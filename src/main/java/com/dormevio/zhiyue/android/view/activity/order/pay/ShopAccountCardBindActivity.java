/*
 * Lets the user bind a bank card to an account or change an already bound one. onCreate restores
 * saved state or loads the bank list. show then builds the bank spinner and hands the phone, name,
 * bank id and card number to initData. initData chooses between a read-only view with an edit
 * button and an editable form with a save button. Changing a card first goes through a phone
 * verification screen whose returned code is sent with the save, while a first binding with no
 * code passed in asks for an SMS code that is checked locally before accountSet runs.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.order.BankInfoMeta;
import com.dormevio.zhiyue.android.utils.BankSpinner;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * 账户设置-绑定银行卡
 */
public class ShopAccountCardBindActivity extends FrameActivityBase {
	/**
	 * Bank list shown in the spinner; show only runs once it is non-empty.
	 */
	List<BankInfoMeta> bankInfos;
	BankSpinner bankSpinner;
	/**
	 * True once an account number is known; it selects the read-only layout and the success
	 * message after saving.
	 */
	boolean isModify = false;
	/**
	 * True when the SMS code row is shown, so onSave must read and check a typed code instead of
	 * using verifyCode.
	 */
	boolean inputVerifyCode = false;
	/**
	 * Set only after a successful save, and read by finish to choose the result code.
	 */
	boolean changed = false;
	/**
	 * Code passed in by the caller or returned by the phone verification screen; it is sent with
	 * the save when no SMS code is typed.
	 */
	String verifyCode;
	/**
	 * Value returned with the SMS send result, later compared by checkVerifyCode.
	 */
	String smsVerify;
	String itemId;
	String phoneNum;
	String accountNum;
	String bankName;
	String userName;
	/**
	 * Seconds left before another SMS may be requested; while it is positive, the send button
	 * ignores taps.
	 */
	int remains;

	static final int REQUEST_VERIFY_PHONE = 1;
	/**
	 * Countdown length in seconds: 60 * 5 = 300 one-second ticks of onEachSecond.
	 */
	static final int VERIFY_CODE_RESENT_DELAY = 60 * 5;
	static final String ITEMID = "ITEMID";
	static final String IS_MODIFY = "IS_MODIFY";
	static final String CHANGED = "CHANGED";
	static final String VERIFY_CODE = "VERIFY_CODE";
	static final String BANK_INFOS = "BANK_INFOS";
	static final String PHONE_NUM = "PHONE_NUM";
	static final String BANK_NAME = "BANK_NAME";
	static final String ACCOUNT_NUM = "ACCOUNT_NUM";
	static final String USER_NAME = "USER_NAME";

	/**
	 * Starts this screen with the current account details. A blank accountNum opens an empty
	 * editable form, and a non-blank one opens the read-only view.
	 */
	public static void startForResult(Activity activity, String itemId,
			String phoneNum, String accountNum, String bankName,
			String userName, String verifyCode, int request) {
		Intent intent = new Intent(activity, ShopAccountCardBindActivity.class);
		intent.putExtra(ITEMID, itemId);
		intent.putExtra(PHONE_NUM, phoneNum);
		intent.putExtra(ACCOUNT_NUM, accountNum);
		intent.putExtra(BANK_NAME, bankName);
		intent.putExtra(USER_NAME, userName);
		intent.putExtra(VERIFY_CODE, verifyCode);
		activity.startActivityForResult(intent, request);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_account_card_binding);

		initSlidingMenu(true);

		// On recreation the bank list comes back from ZhiyueBundle by the id saved in
		// onSaveInstanceState, so it is not fetched again. The card details themselves are read
		// later in show.
		if (savedInstanceState != null) {
			isModify = savedInstanceState.getBoolean(IS_MODIFY);
			changed = savedInstanceState.getBoolean(CHANGED);
			verifyCode = savedInstanceState.getString(VERIFY_CODE);
			if (savedInstanceState.containsKey(BANK_INFOS)) {
				long bankInfosId = savedInstanceState.getLong(BANK_INFOS);
				List<BankInfoMeta> value = (List<BankInfoMeta>) ZhiyueBundle
						.getInstance().peek(bankInfosId);
				bankInfos = value;
			}
		} else {
			verifyCode = getIntent().getStringExtra(VERIFY_CODE);
		}

		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.account_manage);

		// The form is built only once banks are available. A failed or empty fetch shows a notice
		// and closes the screen, and finish then reports RESULT_CANCELED unless a save already
		// succeeded.
		if (bankInfos != null && bankInfos.size() > 0) {
			show(savedInstanceState);
		} else {
			new OrderAsyncTask(
					((ZhiyueApplication) getApplication()).getZhiyueModel())
					.withdrawBanks(new GenericAsyncTask.Callback<List<BankInfoMeta>>() {

						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(
									View.VISIBLE);
						}

						@Override
						public void handle(Exception ex,
								List<BankInfoMeta> result, int count) {
							findViewById(R.id.header_progress).setVisibility(
									View.GONE);
							if (ex != null) {
								notice(getString(R.string.get_fail)
										+ ex.getMessage());
								ShopAccountCardBindActivity.this.finish();
								return;
							}
							if (result == null || result.size() <= 0) {
								notice(R.string.get_fail);
								ShopAccountCardBindActivity.this.finish();
								return;
							}
							bankInfos = result;
							show(savedInstanceState);
						}
					});
		}

		// A press on the body hides the soft keyboard. Returning false leaves the touch
		// unconsumed.
		findViewById(R.id.lay_body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v,
							getApplicationContext(), true);
				}
				return false;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(IS_MODIFY, isModify);
		outState.putBoolean(CHANGED, changed);
		outState.putString(VERIFY_CODE, verifyCode);
		// The list is stored in ZhiyueBundle and only its id goes into the Bundle; onCreate reads
		// it back with peek.
		if (bankInfos != null && bankInfos.size() > 0) {
			long id = ZhiyueBundle.getInstance().put(bankInfos);
			outState.putLong(BANK_INFOS, id);
		}
		outState.putString(PHONE_NUM, phoneNum);
		outState.putString(BANK_NAME, bankName);
		outState.putString(ACCOUNT_NUM, accountNum);
		outState.putString(USER_NAME, userName);
	}

	@Override
	public void finish() {
		// The caller gets RESULT_OK after any successful save made in this screen, and
		// RESULT_CANCELED otherwise.
		if (changed) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	/**
	 * Builds the bank spinner from bankInfos. It then takes the card details from the intent on a
	 * fresh start, or from the saved state after recreation, and fills the form through initData.
	 * itemId always comes from the intent.
	 */
	private void show(Bundle savedInstanceState) {
		itemId = getIntent().getStringExtra(ITEMID);

		bankSpinner = new BankSpinner((Spinner) findViewById(R.id.spinner_card_bank_info),
				bankInfos, new BankSpinner.BankCallback() {

					@Override
					public boolean filter(BankInfoMeta bank) {
						return false;
					}
				});
		bankSpinner.setAdapter(new ClipSpinAdapter(
				ShopAccountCardBindActivity.this,
				android.R.layout.simple_spinner_item, bankSpinner.getBankArray(),
				getLayoutInflater(), getResources(), bankSpinner
						.getBankSpinner(), true));
		((Spinner) findViewById(R.id.spinner_card_bank_info))
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
						// Position 0 keeps the extra bank field visible; any other selection hides
						// it.
						if (position != 0) {
							findViewById(R.id.edit_card_bank_info)
									.setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.edit_card_bank_info)
									.setVisibility(View.VISIBLE);
						}
						NBSEventTraceEngine.onItemSelectedExit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						findViewById(R.id.edit_card_bank_info).setVisibility(
								View.VISIBLE);
					}
				});

		if (savedInstanceState == null) {
			phoneNum = getIntent().getStringExtra(PHONE_NUM);
			bankName = getIntent().getStringExtra(BANK_NAME);
			accountNum = getIntent().getStringExtra(ACCOUNT_NUM);
			userName = getIntent().getStringExtra(USER_NAME);
		} else {
			phoneNum = savedInstanceState.getString(PHONE_NUM);
			bankName = savedInstanceState.getString(BANK_NAME);
			accountNum = savedInstanceState.getString(ACCOUNT_NUM);
			userName = savedInstanceState.getString(USER_NAME);
		}
		initData(phoneNum, userName, bankName, accountNum);
	}

	/**
	 * Fills the form with the masked phone and card numbers and decides the screen mode. The SMS
	 * row appears only when the card number is blank and the launching intent carried no
	 * VERIFY_CODE. isModify follows the field accountNum rather than the cardNum argument, and
	 * every call in this class passes the same value for both.
	 */
	private void initData(String phoneNum, String cardUserName,
			String cardBankId, String cardNum) {
		((TextView) findViewById(R.id.text_phone_number_info))
				.setText(StringUtils.getCoveredPhoneNum(phoneNum));
		((EditText) findViewById(R.id.edit_card_name_info))
				.setText(cardUserName);
		((EditText) findViewById(R.id.edit_card_num_info))
				.setText(StringUtils.getCoveredCardNum(cardNum));

		// A non-blank bank id preselects that bank in the spinner and hides the extra bank field.
		if (StringUtils.isNotBlank(cardBankId)) {
			bankSpinner.setPos(cardBankId);
			findViewById(R.id.edit_card_bank_info).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.edit_card_bank_info).setVisibility(View.VISIBLE);
		}

		if (StringUtils.isBlank(cardNum)
				&& StringUtils.isBlank(getIntent().getStringExtra(VERIFY_CODE))) {
			findViewById(R.id.lay_sms_send).setVisibility(View.VISIBLE);
			inputVerifyCode = true;
			findViewById(R.id.btn_send_verify_code).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// Taps during the countdown are ignored, but the trace exit call still
							// runs before returning.
							if (remains > 0) {
								NBSEventTraceEngine.onClickEventExit();
								return;
							}
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel())
									.accountSms(new GenericAsyncTask.Callback<VoSendSmsResult>() {

										@Override
										public void onBegin() {
											findViewById(
													R.id.header_progress)
													.setVisibility(
															View.VISIBLE);
											// The button stays unclickable while the request is in
											// flight, so repeated taps cannot start several sends.
											findViewById(
													R.id.btn_send_verify_code)
													.setClickable(false);
										}

										@Override
										public void handle(Exception ex,
												VoSendSmsResult result, int count) {
											findViewById(
													R.id.header_progress)
													.setVisibility(
															View.INVISIBLE);
											findViewById(
													R.id.btn_send_verify_code)
													.setClickable(true);
											// A non-zero result code counts as a failure. The
											// server message is shown when present, otherwise a
											// generic error, and no countdown starts.
											if (ex != null
													|| result == null
													|| result.getResult() != 0) {
												String msg;
												if (result == null
														|| StringUtils
																.isBlank(result
																		.getMessage())) {
													msg = getString(R.string.error_unknown);
												} else {
													msg = result.getMessage();
												}
												notice(msg);
												return;
											}
											// On success the 300-second wait starts and the
											// returned value is kept for checkVerifyCode.
											startCodeResendWait(VERIFY_CODE_RESENT_DELAY);
											smsVerify = result.getVerify();
										}
									});
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		} else {
			findViewById(R.id.lay_sms_send).setVisibility(View.GONE);
			inputVerifyCode = false;
		}

		// isModify is never cleared here, so once an account number exists the screen stays in
		// modify mode.
		if (StringUtils.isNotBlank(accountNum)) {
			isModify = true;
		}

		// Modify mode shows the card read-only, with an edit button that first opens phone
		// verification. Otherwise the empty form is editable right away.
		if (isModify) {
			findViewById(R.id.btn_edit_card).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_edit_card).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							ShopAccountVerifyPhoneActivity
									.startForResult(getActivity(),
											REQUEST_VERIFY_PHONE);
							NBSEventTraceEngine.onClickEventExit();
						}
					});

			initStatus(false);
		} else {
			findViewById(R.id.btn_edit_card).setVisibility(View.GONE);
			initStatus(true);
		}
	}

	/**
	 * Enables or disables the name, number and bank inputs together. Entering edit mode wipes the
	 * two text fields and resets the spinner to position 0, which also removes the masked values
	 * that initData put there.
	 */
	private void initStatus(boolean edit) {
		findViewById(R.id.edit_card_name_info).setEnabled(edit);
		findViewById(R.id.edit_card_num_info).setEnabled(edit);
		findViewById(R.id.spinner_card_bank_info).setEnabled(edit);

		if (edit) {
			((TextView) findViewById(R.id.edit_card_name_info)).setText("");
			((TextView) findViewById(R.id.edit_card_num_info)).setText("");
			((Spinner) findViewById(R.id.spinner_card_bank_info))
					.setSelection(0);

			findViewById(R.id.btn_save).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_save).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							onSave();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
		} else {
			findViewById(R.id.btn_save).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful phone verification unlocks editing. Its returned code replaces
		// verifyCode and is sent with the next save.
		if (requestCode == REQUEST_VERIFY_PHONE
				&& resultCode == RESULT_OK) {
			verifyCode = data.getStringExtra(VERIFY_CODE);

			findViewById(R.id.btn_edit_card).setVisibility(View.GONE);

			initStatus(true);
		}
	}

	/**
	 * Validates the form, then sends it with accountSet. The name, bank id and card number must
	 * all be non-blank. When the SMS row is shown, the typed code must pass the format check and
	 * match smsVerify; otherwise verifyCode is sent as it is.
	 */
	private void onSave() {
		final String cardUserName = ((EditText) findViewById(R.id.edit_card_name_info))
				.getText().toString();
		// 注意：暂时显示的是名称（银行），存的是ID
		final String cardBankId = bankSpinner.getBankId();
		final String cardNum = ((EditText) findViewById(R.id.edit_card_num_info))
				.getText().toString();

		if (StringUtils.isBlank(cardUserName)
				|| StringUtils.isBlank(cardBankId)
				|| StringUtils.isBlank(cardNum)) {
			notice(R.string.not_fill_required_field);
			return;
		}

		String vCode = verifyCode;
		if (inputVerifyCode) {
			vCode = ((EditText) findViewById(R.id.edit_verify_code)).getText()
					.toString();
			if (!StringUtils.isVerifyCode(vCode)) {
				notice(R.string.error_verify_code_format);
				return;
			}

			if (!checkVerifyCode(vCode, smsVerify)) {
				notice(R.string.error_check_verify_code);
				return;
			}
		}

		new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel())
				.accountSet(itemId, cardNum, cardUserName, cardBankId, "",
						vCode, new GenericAsyncTask.Callback<AccountInfoMeta>() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception ex,
									AccountInfoMeta result, int count) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								if (ex != null) {
									notice(getString(R.string.action_fail)
											+ ex.getMessage());
									return;
								}
								if (!StringUtils.equals(result.getCode(), "0")) {
									notice(getString(R.string.action_fail)
											+ result.getMessage());
									return;
								}
								if (isModify) {
									notice(R.string.pay_card_modify_success);
								} else {
									notice(R.string.bind_success);
								}
								// On success the saved values become the current ones and initData
								// runs again. Because accountNum is now set, the form turns
								// read-only with the edit button, the SMS row is hidden, and
								// finish will report RESULT_OK.
								userName = cardUserName;
								bankName = cardBankId;
								accountNum = cardNum;
								initData(phoneNum, userName, bankName,
										accountNum);

								changed = true;
							}
						});
	}

	/**
	 * Shows the wait text with the full count at once, then lets onEachSecond tick it down.
	 */
	private void startCodeResendWait(int delay) {
		remains = delay;

		((Button) findViewById(R.id.btn_send_verify_code)).setText(String
				.format(getString(R.string.pay_registe_waitting_verify_code),
						remains));
		((Button) findViewById(R.id.btn_send_verify_code))
				.setBackgroundColor(Color.parseColor("#ffDCDCDC"));

		onEachSecond();
	}

	/**
	 * Each run posts the next one a second later, drawing the current count before decrementing
	 * it. Example: from 300, the text shows 300 at the start and again after the first second,
	 * then 299. After the 300th run remains is 0, the button gets its send label and another
	 * background colour, and the chain stops.
	 */
	private void onEachSecond() {
		new Handler().postDelayed((new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.btn_send_verify_code))
						.setText(String
								.format(getString(R.string.pay_registe_waitting_verify_code),
										remains));
				remains--;
				if (remains <= 0) {
					((Button) findViewById(R.id.btn_send_verify_code))
							.setBackgroundColor(Color.parseColor("#ff3da1ff"));
					((Button) findViewById(R.id.btn_send_verify_code))
							.setText(R.string.pay_registe_send_verify_code);
				} else {
					onEachSecond();
				}
			}
		}), 1000);
	}

	/**
	 * True when the MD5 string of the code written twice equals md5, ignoring case; for example,
	 * "1234" is hashed as "12341234". A null md5, as before any SMS was sent, gives false.
	 */
	private boolean checkVerifyCode(String verifyCode, String md5) {
		return MD5String.getMD5(verifyCode + verifyCode).equalsIgnoreCase(md5);
	}
}

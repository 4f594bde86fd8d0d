/*
 * Binds a bank card to an account. The screen collects the owner's name, a bank and a card number,
 * and sends them together with the item id and verify code from the launching intent. It shows one
 * of three panels: the bind form, success or failure. onCreate restores the chosen bank and the
 * success state, with the account info saved as JSON. init wires the bank picker
 * (VipAccountCardBankListActivity under REQUEST_BANK_LIST), the card number formatter and the save
 * button. onSave checks the input and calls accountSet, and its callback switches panels through
 * onSuccess or onFailed. bindSuccess and accountInfoMeta are shared by all of these and decide the
 * result code and the data that finish returns.
 */
package com.dormevio.zhiyue.android.view.activity.vip.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class VipAccountCardBindActivity extends FrameActivityBase {
	/**
	 * Result codes set by the success panel's withdraw and back buttons, besides the RESULT_OK or
	 * RESULT_CANCELED that finish sets.
	 */
	public static final int RESULT_GO_WITHDRAW = 100; // 去提现
	public static final int RESULT_BACK_MY_REMAIN = 101; // 返回我的账户
	static final String ITEMID = "ITEMID";
	static final String VERIFY_CODE = "VERIFY_CODE";

	static final String BANK_NAME = "BANK_NAME";
	static final String BANK_ID = "BANK_ID";
	/**
	 * Key for the account info JSON, used both in saved state and in the result intent.
	 */
	static final String ACCOUNT_INFO = "";
	static final String BIND_SUCCESS = "BIND_SUCCESS";

	String itemId;
	String verifyCode;

	/**
	 * Set to true only by onSuccess or by restoring saved state; init uses it to pick the visible
	 * panel and finish uses it to pick the result code.
	 */
	boolean bindSuccess = false;
	AccountInfoMeta accountInfoMeta;
	String bankName;
	String bankId;
	/**
	 * Request code matched in onActivityResult to pick up the bank chosen in the list screen.
	 */
	static final int REQUEST_BANK_LIST = 1;

	/**
	 * 启动当前界面
	 * 
	 * @param activity
	 *            activity
	 * @param itemID
	 *            条目ID
	 * @param verifyCode
	 *            验证码
	 * @param request
	 *            请求码
	 */
	public static void startForResult(Activity activity, String itemID,
			String verifyCode, int request) {
		Intent intent = new Intent(activity, VipAccountCardBindActivity.class);
		intent.putExtra(ITEMID, itemID);
		intent.putExtra(VERIFY_CODE, verifyCode);
		activity.startActivityForResult(intent, request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_account_card_binding);
		initSlidingMenu(true);
		itemId = getIntent().getStringExtra(ITEMID);
		verifyCode = getIntent().getStringExtra(VERIFY_CODE);
		if (savedInstanceState != null) {
			bankName = savedInstanceState.getString(BANK_NAME);
			bankId = savedInstanceState.getString(BANK_ID);
			bindSuccess = savedInstanceState.getBoolean(BIND_SUCCESS, false);
			String strAccountInfo = savedInstanceState.getString(ACCOUNT_INFO);
			// JSON is parsed only after a successful bind; a parse failure leaves accountInfoMeta
			// null, so init shows the success panel without filling it.
			if (bindSuccess && StringUtils.isNotBlank(strAccountInfo)) {
				try {
					accountInfoMeta = JsonParser.getValue(
							JsonObjectMapper.getObjectMapper(), strAccountInfo,
							AccountInfoMeta.class);
				} catch (Exception e) {

				}
			}
		}
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.pay_bind_card);
		// Tapping the form hides the keyboard on ACTION_DOWN; returning false lets the touch still
		// reach the views beneath.
		findViewById(R.id.lay_bind_card).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							ViewUtils.hideSoftInputMode(v,
									getApplicationContext(), true);
						}
						return false;
					}
				});
		init();
	}

	/**
	 * Called from onCreate and again from onActivityResult after a bank is picked, so the bank
	 * name and the visible panel are refreshed from the fields each time.
	 */
	private void init() {
		final TextView text_bank_name = (TextView) findViewById(R.id.text_bank_name);
		if (StringUtils.isNotBlank(bankName)) {
			text_bank_name.setText(bankName);
		} else {
			text_bank_name.setText("");
		}
		text_bank_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Passes the current choice to the picker; only a RESULT_OK reply replaces it.
				VipAccountCardBankListActivity.startForResult(getActivity(),
						bankId, bankName, REQUEST_BANK_LIST);
				NBSEventTraceEngine.onClickEventExit();
			}
		});

		final EditText edit_card_num = (EditText) findViewById(R.id.edit_card_num);
		edit_card_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String source = s.toString();
				// setText fires this watcher again; when formatCardNum returns its input
				// unchanged, the equality check lets that nested call end without another setText.
				String target = StringUtils.formatCardNum(source);
				if (!StringUtils.equals(source, target)) {
					((EditText) findViewById(R.id.edit_card_num))
							.setText(target);
					((EditText) findViewById(R.id.edit_card_num))
							.setSelection(target.length());
				}
				// Any edit hides the invalid-number warning that onSave shows.
				findViewById(R.id.text_warning).setVisibility(View.INVISIBLE);
			}
		});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				onSave();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		if (bindSuccess) {
			findViewById(R.id.lay_bind_card).setVisibility(View.GONE);
			findViewById(R.id.lay_bind_success).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_bind_fail).setVisibility(View.GONE);
			if (accountInfoMeta != null) {
				onSuccess(accountInfoMeta);
			}
		} else {
			findViewById(R.id.lay_bind_card).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_bind_success).setVisibility(View.GONE);
			findViewById(R.id.lay_bind_fail).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BANK_ID, bankId);
		outState.putString(BANK_NAME, bankName);
		outState.putBoolean(BIND_SUCCESS, bindSuccess);
		// Account info is saved as a JSON string; if writing fails, only the flags and the bank
		// are saved, and a restored success panel stays unfilled.
		if (bindSuccess && accountInfoMeta != null) {
			try {
				String strAccountInfo = JsonWriter.writeValue(accountInfoMeta);
				outState.putString(ACCOUNT_INFO, strAccountInfo);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void finish() {
		// Back presses and the finish() calls both land here: RESULT_OK after a successful bind,
		// RESULT_CANCELED otherwise.
		if (bindSuccess) {
			finish(RESULT_OK);
		} else {
			finish(RESULT_CANCELED);
		}
	}

	/**
	 * Attaches the account JSON only when a bind succeeded and the data is present; it must call
	 * super.finish, because calling finish() here would loop back into the override above.
	 */
	private void finish(int resultCode) {
		if (bindSuccess && accountInfoMeta != null) {
			Intent data = new Intent();
			try {
				String strAccountInfo = JsonWriter.writeValue(accountInfoMeta);
				data.putExtra(ACCOUNT_INFO, strAccountInfo);
			} catch (Exception e) {

			}
			setResult(resultCode, data);
		} else {
			setResult(resultCode);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick keeps the previous bank; data is read only when the result is
		// RESULT_OK.
		if (REQUEST_BANK_LIST == requestCode && resultCode == RESULT_OK) {
			bankName = data.getStringExtra(BANK_NAME);
			bankId = data.getStringExtra(BANK_ID);
			init();
		}
	}

	private void onSave() {
		String cardOwnerName = ((EditText) findViewById(R.id.edit_card_owner_name))
				.getText().toString();
		// Removes the spaces the formatter inserts before validating and sending, so "6222 0200
		// 1234" goes out as "622202001234".
		String cardNum = ((EditText) findViewById(R.id.edit_card_num))
				.getText().toString().replace(" ", "");
		// The bank counts as chosen only when bankId is set; a name alone is not enough.
		if (StringUtils.isBlank(cardOwnerName) || StringUtils.isBlank(bankId)
				|| StringUtils.isBlank(cardNum)) {
			notice(R.string.not_fill_required_field);
			return;
		}
		// An invalid number shows an inline warning instead of a notice and stops before any
		// request is sent; the next edit hides the warning.
		if (!StringUtils.isCardNumValid(cardNum)) {
			findViewById(R.id.text_warning).setVisibility(View.VISIBLE);
			return;
		}

		ViewUtils.hideSoftInputMode(findViewById(R.id.lay_bind_card),
				getApplicationContext(), true);
		new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel())
				.accountSet(itemId, cardNum, cardOwnerName, bankId, "",
						verifyCode,
						new GenericAsyncTask.Callback<AccountInfoMeta>() {
							@Override
							public void onBegin() {
								View progress = findViewById(R.id.header_progress);
								progress.setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception ex,
									AccountInfoMeta result, int requestID) {
								View progress = findViewById(R.id.header_progress);
								progress.setVisibility(View.GONE);
								// An exception shows the failure panel with no message line, and
								// the exception text goes into a notice instead.
								if (ex != null) { // failed
									onFailed("");
									notice(getString(R.string.action_fail)
											+ ex.getMessage());
								} else { // success and deliver data
									// Only code "0" counts as success; any other code, such as
									// "1", shows the server's message on the failure panel.
									if (!StringUtils.equals(result.getCode(),
											"0")) {
										onFailed(result.getMessage());
									} else {
										onSuccess(result);
									}
								}
							}
						});

	}

	private void onFailed(String errorMsg) {
		findViewById(R.id.lay_bind_card).setVisibility(View.GONE);
		findViewById(R.id.lay_bind_success).setVisibility(View.GONE);
		findViewById(R.id.lay_bind_fail).setVisibility(View.VISIBLE);
		// A blank message hides the notice line, so no empty line is left on the failure panel.
		if(StringUtils.isNotBlank(errorMsg)){
			((TextView) findViewById(R.id.text_bind_fail_notice)).setText(errorMsg);
			((TextView) findViewById(R.id.text_bind_fail_notice)).setVisibility(View.VISIBLE);
		}else{
			((TextView) findViewById(R.id.text_bind_fail_notice)).setText("");
			((TextView) findViewById(R.id.text_bind_fail_notice)).setVisibility(View.GONE);
		}
		// Retry only switches back to the form; the text already typed stays in the fields.
		findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				findViewById(R.id.lay_bind_card).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_bind_success).setVisibility(View.GONE);
				findViewById(R.id.lay_bind_fail).setVisibility(View.GONE);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Also called from init to refill the success panel after a restore, which is why it sets the
	 * shared fields as well as the views.
	 */
	private void onSuccess(AccountInfoMeta result) {
		bindSuccess = true;
		accountInfoMeta = result;
		findViewById(R.id.lay_bind_card).setVisibility(View.GONE);
		findViewById(R.id.lay_bind_success).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_bind_fail).setVisibility(View.GONE);
		// The bank line reads as the bank name followed by the formatted card tail in parentheses.
		String cardTailNum = StringUtils.formatCardTailNum(result.getAccount());
		((TextView) findViewById(R.id.text_account_bind_bank_card))
				.setText(result.getBank().getName() + " (" + cardTailNum + ")");
		((TextView) findViewById(R.id.text_account_bind_time))
				.setText(result.getTime());
		findViewById(R.id.btn_withdraw).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// While the account status is 1, the user stays here and sees the
						// account_withdrawing notice; any other status returns RESULT_GO_WITHDRAW.
						if(accountInfoMeta.getStatus() == 1 ){
							notice(R.string.account_withdrawing);//提现中
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						finish(RESULT_GO_WITHDRAW);
						NBSEventTraceEngine.onClickEventExit();
					}

				});
		findViewById(R.id.btn_back_remain).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// Returns RESULT_BACK_MY_REMAIN along with the account JSON that
						// finish(int) attaches.
						finish(RESULT_BACK_MY_REMAIN);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}
}

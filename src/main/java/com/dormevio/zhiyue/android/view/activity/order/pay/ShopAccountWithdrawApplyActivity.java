/*
 * Submits a withdrawal of a given amount for an item after the user re-enters their account
 * password, and reports to the caller whether it went through. The caller passes the item id and
 * amount through startForResult. The check button sends both with the password to the server and
 * branches on the returned string code. Only code "0" sets withdrawApplied, which finish() turns
 * into RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class ShopAccountWithdrawApplyActivity extends FrameActivityBase{

	static final String ITEM_ID = "ITEM_ID";	
	static final String AMOUNT = "AMOUNT";	
	static final String ACCOUNT_INFO = "ACCOUNT_INFO";
	/**
	 * Server result code meaning the password was wrong; it shows the inline error view instead of
	 * a toast-style notice.
	 */
	static final String WRONG_PASSWORD = "5";
	
	String itemId;
	float amount;
	/**
	 * Becomes true only on a "0" reply; finish() reads it to decide whether to set a result.
	 */
	boolean withdrawApplied = false;
	
	public static void startForResult(Activity activity, String itemId, float amount, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountWithdrawApplyActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(AMOUNT, amount);
		activity.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_check_password);
		((TextView)findViewById(R.id.header_title)).setText(R.string.pay_withdraw_apply_title);
		initSlidingMenu(true);
		show();
	}

	private void show() {
		itemId = getIntent().getStringExtra(ITEM_ID);
		// A missing amount extra reads as 0.
		amount = getIntent().getFloatExtra(AMOUNT, 0);
		
		User user = ((ZhiyueApplication)getApplication()).getZhiyueModel().getUser();
		// Anonymous or absent users can't withdraw, so the screen closes with no result set.
		if (user == null || user.isAnonymous()) {
			finish();
			return;
		}
		((AutoHideSoftInputEditView)findViewById(R.id.username)).setText(StringUtils.getCoveredPhoneNum(user.getPhone()));
		findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = ((AutoHideSoftInputEditView)findViewById(R.id.password)).getText().toString();
				if (StringUtils.isBlank(password)) {
					notice(R.string.pay_need_password);
					return;
				}
				// Hides any previous wrong-password message before the new attempt; the button
				// stays disabled until the reply arrives, so a second request can't be sent
				// meanwhile.
				findViewById(R.id.error_msg).setVisibility(View.INVISIBLE);
				findViewById(R.id.btn_check).setEnabled(false);
				OrderAsyncTask accountTask = new OrderAsyncTask(((ZhiyueApplication)getApplication()).getZhiyueModel());
				accountTask.withdrawApply(itemId, amount, password, new GenericAsyncTask.Callback<AccountInfoMeta>() {
					
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}
					
					@Override
					public void handle(Exception ex, AccountInfoMeta result, int totalEllapse) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						findViewById(R.id.btn_check).setEnabled(true);
						// Checked in order: transport error, empty reply, wrong password, any
						// other non-zero code, then success.
						if (ex != null) {
							notice(getString(R.string.action_fail) + ":" + ex.getMessage());
						} else if (result == null) {
							notice(getString(R.string.action_fail));
						} else if (StringUtils.equals(result.getCode(), WRONG_PASSWORD)) {
							findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
						} else if (!StringUtils.equals(result.getCode(), "0")) {
							notice(getString(R.string.action_fail) + ":" + result.getMessage());
						} else {
							withdrawApplied = true;
							// Removing the listener after success means the same withdrawal can't
							// be submitted twice from this screen.
							findViewById(R.id.btn_check).setOnClickListener(null);
							// The amount appears as Float.toString output, so 12.5f shows as
							// "12.5" and 10f as "10.0". Confirming the dialog closes the screen.
							CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), 
									getString(R.string.pay_send_ask_success_1) + Float.toString(amount) + getString(R.string.pay_send_ask_success_2), 
									"", getString(R.string.region_confirm_btn), false, false, new CuttDialog.ConfirmCallback() {
										
										@Override
										public void onClick(View v) {
											finish();											
										}
									});
						}
					}
				});				
			}
		});
	}

	/**
	 * Sets RESULT_OK with an empty ACCOUNT_INFO extra only after a successful application.
	 * Otherwise no result is set and the caller receives Android's default cancelled result.
	 */
	@Override
	public void finish() {
		if (withdrawApplied) {
			Intent intent = new Intent();
			intent.putExtra(ACCOUNT_INFO, "");
			setResult(Activity.RESULT_OK, intent);	
		}
		super.finish();
	}
}

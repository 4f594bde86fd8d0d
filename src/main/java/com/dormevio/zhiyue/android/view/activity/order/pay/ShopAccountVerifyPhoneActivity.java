/*
 * Lets a logged-in user prove control of their stored phone number by entering an SMS code, and
 * returns that code to the caller. The send button asks the server to text a code and starts a
 * 300-second resend countdown. The server reply carries a hash kept in smsVerify. Submitting
 * checks the entered code locally against that hash, or asks the server to verify it if no hash
 * was received. finish() turns the verifySuccess flag and verifyCode into the activity result, so
 * both must be set before it is called.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.lang.reflect.Field;

public class ShopAccountVerifyPhoneActivity extends FrameActivityBase{

	/**
	 * Bundle keys for saved state; VERIFY_CODE is public because the caller reads the returned
	 * code from the result intent under it.
	 */
	static final String VERIFY_SUCCESS = "VERIFY_SUCCESS";
	static final String SMS_VERIFY = "SMS_VERIFY";
	static final String REMAINS = "REMAINS";
	public static final String VERIFY_CODE = "VERIFY_CODE";
	
	/**
	 * Set only after a code is accepted; finish() reads it to choose RESULT_OK over
	 * RESULT_CANCELED.
	 */
	boolean verifySuccess = false;
	
	/**
	 * Hash returned by the send-SMS call; while blank, the save button falls back to server-side
	 * verification.
	 */
	String smsVerify;
	/**
	 * The accepted code, copied from the input only on success so finish() can return it.
	 */
	String verifyCode;
	
	/**
	 * Resend countdown length in one-second ticks, so roughly five minutes.
	 */
	static final int VERIFY_CODE_RESENT_DELAY = 300;
	
	/**
	 * 启动获取验证码页面，并获取验证码信息
	 * @param activity
	 * @param requestCode
	 */
	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountVerifyPhoneActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_verify_phone);
		initSlidingMenu(true);
		((TextView)findViewById(R.id.header_title)).setText(R.string.pay_order_custormer_verify_phone);
		show();
	}

	/**
	 * Writes the countdown, success flag and server hash into the bundle under the keys above.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(REMAINS, remains);
		outState.putBoolean(VERIFY_SUCCESS, verifySuccess);
		outState.putString(SMS_VERIFY, smsVerify);
	}

	/**
	 * Every exit, including back navigation, goes through here, so the result is OK with the code
	 * only after a successful check, and otherwise cancelled.
	 */
	@Override
	public void finish() {
		if(verifySuccess) {
			Intent intent = new Intent();
			intent.putExtra(VERIFY_CODE, verifyCode);
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}

	private void show() {
		ZhiyueApplication application = (ZhiyueApplication)getApplication();
		User user = ((ZhiyueApplication)getApplication()).getZhiyueModel().getUser();
		if (user != null) {
			if (StringUtils.isBlank(user.getPhone())) {
			}
		}
		// Without a user there is no phone number to mask or verify, so the screen closes at once
		// with a cancelled result.
		if (user == null) {
			finish();
			return;
		}
		final String phoneNum = user.getPhone();
		TextView phoneInfo = ((TextView)findViewById(R.id.text_phone_number_info));
		phoneInfo.setText(StringUtils.getCoveredPhoneNum(phoneNum));
		findViewById(R.id.btn_send_verify_code).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A running countdown keeps remains above zero, which blocks resending until it
				// ends.
				if (remains > 0) {
					return;
				}
				OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication)getApplication()).getZhiyueModel());
				task.accountSms(new GenericAsyncTask.Callback<VoSendSmsResult>() {
					
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						// Disabled until the reply arrives so repeated taps don't send several SMS
						// requests.
						findViewById(R.id.btn_send_verify_code).setClickable(false);
					}
					
					@Override
					public void handle(Exception ex, VoSendSmsResult result, int totalEllapse) {
						findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
						findViewById(R.id.btn_send_verify_code).setClickable(true);
						// Only result code 0 counts as sent. On that path the countdown starts and
						// the hash is stored for the local check.
						if (ex == null && result != null && result.getResult() == 0) {
							startCodeResendWait(VERIFY_CODE_RESENT_DELAY);
							smsVerify = result.getVerify();
						} else {
							// Shows the server message when there is one, else a generic error.
							notice(result != null && StringUtils.isNotBlank(result.getMessage())?result.getMessage():getString(R.string.error_unknown));
						}
					}
				});				
			}
		});
		AutoHideSoftInputEditView editText = (AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info);
		// Sets TextView's private cursor drawable field by reflection; if the field is absent or
		// inaccessible the exception is swallowed and the default cursor stays.
		try {
		    Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
		    f.setAccessible(true);
		    f.set(editText, R.drawable.cursor_ico);
		} catch (Exception ignored) {
		}
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String verifyCode = ((AutoHideSoftInputEditView)findViewById(R.id.edit_verify_code_info)).getText().toString();
				// Bad-format input is rejected here before any network call or state change.
				if (!StringUtils.isVerifyCode(verifyCode)) {
					notice(R.string.error_verify_code_format);
					return;
				} else {
					// Re-enabled on every failure path below; on success the activity finishes
					// instead.
					findViewById(R.id.btn_save).setClickable(false);
					/**
					 * 未经过发送验证码验证逻辑
					 */
					if (StringUtils.isBlank(smsVerify)) {
						MemberAsyncTask task = new MemberAsyncTask(((ZhiyueApplication)getApplication()).getZhiyueModel());
						task.memberVerify(phoneNum, verifyCode, new GenericAsyncTask.Callback<MemberVerifyMeta>() {
							
							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}
							
							@Override
							public void handle(Exception ex, MemberVerifyMeta result, int totalEllapse) {
								findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
								if (ex == null && result != null && result.getCode() == 0) {
									verifySuccess = true;
									ShopAccountVerifyPhoneActivity.this.verifyCode = verifyCode;
									finish();
								} else {
									String msg = result != null && StringUtils.isNotBlank(result.getMessage())?result.getMessage():getString(R.string.error_unknown);
									findViewById(R.id.btn_save).setClickable(true);
									notice(msg);
								}
							}
						});
					/**
					 * 验证本地输入验证码
					 */
					} else {
						// The local path needs no network: success or failure is decided
						// synchronously.
						if (checkVerifyCode(verifyCode, smsVerify)) {
							verifySuccess = true;
							ShopAccountVerifyPhoneActivity.this.verifyCode = verifyCode;
							finish();
						} else {
							findViewById(R.id.btn_save).setClickable(true);
							notice(R.string.error_check_verify_code);
						}
					}
				}
			}
		});
	}

	/**
	 * Seconds left before resending is allowed; 0 means the send button is active.
	 */
	int remains;
	/**
	 * Shows the starting value right away, then hands off to the per-second ticker.
	 */
	private void startCodeResendWait(int remains) {
		this.remains = remains;
		
		((Button)findViewById(R.id.btn_send_verify_code)).setText(String.format(getString(R.string.pay_registe_waitting_verify_code), remains));
		((Button)findViewById(R.id.btn_send_verify_code)).setBackgroundColor(Color.parseColor("#ffDCDCDC"));
		onEachSecond();
	}

	/**
	 * Each call posts one tick a second later on a Handler created on the calling (UI) thread, and
	 * the tick schedules the next. From 300, the ticks show 300, 299 … 1, and after the one
	 * showing 1, remains reaches 0 and the button text and colour are restored.
	 */
	private void onEachSecond() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				((TextView)findViewById(R.id.btn_send_verify_code)).setText(String.format(getString(R.string.pay_registe_waitting_verify_code), remains));
				remains--;
				if (remains <= 0) {
					((Button)findViewById(R.id.btn_send_verify_code)).setBackgroundColor(Color.parseColor("#ff3da1ff"));
					((Button)findViewById(R.id.btn_send_verify_code)).setText(R.string.pay_registe_send_verify_code);
				} else {
					onEachSecond();
				}
			}
		}, 1000);
	}
	
	/**
	 * 验证校验码
	 */
	private boolean checkVerifyCode(String input, String verify) {
		String key = input + input;
		String md5 = MD5String.getMD5(key);
		if (md5.equalsIgnoreCase(verify)) {
			return true;
		} else {
			return false;
		}
	}
}

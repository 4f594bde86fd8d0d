/*
 * Shows a full-screen dialog where the user enters a mobile number, requests an SMS code and
 * submits it. When the code checks out, it reports the verified number through
 * PhoneVerifiedCallback and closes. Sending goes through OrderAsyncTask.smsCheck, and each
 * successful result is cached per number while its send time is stored in user settings, where
 * checkCodeResend reads it to throttle repeat sends. Verifying first tries a local hash check
 * against the cached result and otherwise asks the server through MemberAsyncTask.memberVerify. A
 * once-a-second Handler countdown keeps the send button disabled until it reaches zero, and it
 * reads the root that createDialog inflates, so createDialog must run first.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class CuttVerifyPhoneDialog {

	Activity activity;

	ZhiyueApplication application;

	LayoutInflater inflater;

	PhoneVerifiedCallback callback;

	View root;

	/**
	 * The activity's application must be a ZhiyueApplication or the cast throws
	 * ClassCastException; callback may be null, in which case a successful verification only
	 * closes the dialog.
	 */
	public CuttVerifyPhoneDialog(Activity activity, LayoutInflater inflater,
			PhoneVerifiedCallback callback) {
		this.activity = activity;
		this.inflater = inflater;
		this.application = (ZhiyueApplication) activity.getApplication();
		this.callback = callback;
	}

	/**
	 * Send results keyed by phone number; entries are only added, so a later successful send for
	 * the same number replaces the result that local verification compares against.
	 */
	Map<String, VoSendSmsResult> mapPhoneVerify = new TreeMap<String, VoSendSmsResult>();;

	/**
	 * Each call inflates a fresh layout into root, replacing the one the countdown methods update;
	 * when doVerify is true the send button is clicked programmatically after show, so a code for
	 * phoneNum is requested at once.
	 */
	public void createDialog(String phoneNum, boolean doVerify){
		final Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		root = inflater.inflate(R.layout.dialog_verify_phone, null);
		((EditText) root.findViewById(R.id.edit_phone_num)).setText(phoneNum);
		root.findViewById(R.id.btn_send_code).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						// The number is captured as final at click time, so the cache key and
						// stored send time belong to the number as typed when sending, even if the
						// field changes before the reply arrives.
						final String phoneNum = ((AutoHideSoftInputEditView) root.findViewById(R.id.edit_phone_num)).getText().toString();
						if (!StringUtils.isMobileNumber(phoneNum)) {
							Notice.notice(activity,
									R.string.error_mobile_num_format);
							NBSEventTraceEngine.onClickEventExit();
							return;
						}

						if (!checkCodeResend(phoneNum)) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}

						new OrderAsyncTask(application.getZhiyueModel()).smsCheck(phoneNum,
										new GenericAsyncTask.Callback<VoSendSmsResult>() {

											@Override
											public void onBegin() {
												root.findViewById(R.id.btn_send_code).setClickable(false);
											}

											@Override
											public void handle(Exception ex,
													VoSendSmsResult result,
													int totalCount) {
												root.findViewById(R.id.btn_send_code).setClickable(true);
												// Result code 0 is success; only then is the result
												// cached, the send time recorded and a 60-second
												// countdown started.
												if (ex == null && null != result && result.getResult() == 0) {
													mapPhoneVerify.put(phoneNum, result);
													
													long now = Calendar.getInstance().getTimeInMillis();
													application.getUserSettings().setLastSms(phoneNum, now);
													startCodeResendWait(60);
												} else {
													final String errMsg;
													if (null != result && StringUtils.isNotBlank(result.getMessage()))
														errMsg = result.getMessage();
													else
														errMsg = activity.getString(R.string.error_unknown);
													Notice.notice(activity, errMsg);
													// Zeroing the counter ends a countdown already in
													// progress at its next tick; a failed send starts no
													// countdown of its own.
													finishCheckCodeResendWait();
												}
											}
										});
						NBSEventTraceEngine.onClickEventExit();
					}

				});

		root.findViewById(R.id.btn_verify).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						String phoneNum = ((AutoHideSoftInputEditView) root
									.findViewById(R.id.edit_phone_num))
									.getText().toString();
						if (!StringUtils.isMobileNumber(phoneNum)) {
							Notice.notice(activity,
									R.string.error_mobile_num_format);
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						String verifyCode = ((AutoHideSoftInputEditView) root
								.findViewById(R.id.edit_verify_code))
								.getText().toString();
						if (!StringUtils.isVerifyCode(verifyCode)) {
							Notice.notice(activity,
									R.string.error_verify_code_format);
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						
						// A cached send result with both a message and a verify hash lets the code
						// be checked on the device with no request; otherwise the server decides.
						VoSendSmsResult message = mapPhoneVerify.get(phoneNum);
						if (null != message 
								&& !StringUtils.isBlank(message.getMessage())
								&& !StringUtils.isBlank(message.getVerify())) {
							if (!checkVerifyCode(verifyCode, message.getVerify())) {
								view.setClickable(true);
								Notice.notice(activity,
										R.string.error_check_verify_code);
							} else {
								doPhoneVerified(phoneNum);
								dialog.dismiss();
							}
						} else {
							new MemberAsyncTask(application.getZhiyueModel())
									.memberVerify(phoneNum, verifyCode,
											new GenericAsyncTask.Callback<MemberVerifyMeta>() {
	
												@Override
												public void onBegin() {
													// The button stays unclickable while the request
													// runs and is re-enabled only on failure, since
													// success dismisses the dialog.
													view.setClickable(false);
												}
	
												@Override
												public void handle(
														Exception ex,
														MemberVerifyMeta message,
														int totalCount) {
													if (null == ex
															&& null != message
															&& message.getCode() == 0) {
														doPhoneVerified(phoneNum);
														dialog.dismiss();
													} else {
														final String errMsg;
														if (null != message
																&& StringUtils
																		.isNotBlank(message
																				.getMessage()))
															errMsg = message
																	.getMessage();
														else
															errMsg = activity
																	.getString(R.string.error_unknown);
														view.setClickable(true);
														Notice.notice(activity,
																errMsg);
													}
												}
											});
						}
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		root.findViewById(R.id.btn_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dialog.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		((LinearLayout) root.findViewById(R.id.lay_verify_phone))
				.setMinimumHeight(display.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_verify_phone))
				.setMinimumWidth(display.getWidth());

		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (doVerify) {
			((Button) root.findViewById(R.id.btn_send_code)).performClick();
		}
	}

	private void doPhoneVerified(String phoneNum) {
		if (null != callback) {
			callback.onPhoneVerified(phoneNum);
		}
	}

	/**
	 * Hashes the entered code concatenated with itself and compares the MD5 text to the cached
	 * value ignoring case, so upper- or lower-case hex digits both match.
	 */
	protected boolean checkVerifyCode(String verifCode, String correct) {
		return MD5String.getMD5(verifCode + verifCode).equalsIgnoreCase(correct);
	}

	/**
	 * Seconds left in the resend countdown, shared by startCodeResendWait, onEachSecond and
	 * finishCheckCodeResendWait.
	 */
	int remainSeconds;

	/**
	 * Each tick runs one second later on a Handler bound to the calling thread's looper, shows the
	 * count, decrements it and reschedules until it reaches zero, then hides the wait text and
	 * enables the send button; starting from 60 the ticks show 60 down to 1.
	 */
	private void onEachSecond() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				((TextView) root.findViewById(R.id.text_verify_wait)).setText(
						String.format(
								activity.getString(R.string.verify_code_waiting_second), remainSeconds));
				remainSeconds--;
				if (remainSeconds <= 0) {
					root.findViewById(R.id.text_verify_wait).setVisibility(View.INVISIBLE);
					root.findViewById(R.id.btn_send_code).setEnabled(true);
				} else {
					onEachSecond();
				}
			}
		}, 1000);
	}

	/**
	 * Allows a send only when more than 55 seconds have passed since the stored send time for this
	 * number; otherwise it notifies and counts down what remains of 60 seconds, so a send 50
	 * seconds ago gives (60000 - 50000) / 1000 = 10.
	 */
	protected boolean checkCodeResend(String phone) {
		long now = Calendar.getInstance().getTimeInMillis(); 
		long last = application.getUserSettings().getLastSms(phone);
		if (now - last > 55 * 1000) {
			return true;
		} else {
			int remains = (int) ((60 * 1000 - (now - last)) / 1000);
			Notice.notice(activity,
					R.string.pay_order_custormer_waiting_verify_code);
			startCodeResendWait(remains);
			return false;
		}
	}

	/**
	 * Disables the send button and shows the wait text at once; the ticks started by onEachSecond
	 * re-enable the button.
	 */
	protected void startCodeResendWait(int remains) {
		remainSeconds = remains;
		root.findViewById(R.id.btn_send_code).setEnabled(false);
		((TextView) root.findViewById(R.id.text_verify_wait)).setText(String
				.format(activity
						.getString(R.string.verify_code_waiting_second),
						Integer.toString(remainSeconds)));
		root.findViewById(R.id.text_verify_wait).setVisibility(View.VISIBLE);
		onEachSecond();
	}

	protected void finishCheckCodeResendWait() {
		remainSeconds = 0;
	}

	public static interface PhoneVerifiedCallback {
		public void onPhoneVerified(String phoneNum);
	}

}

/*
 * Runs a multi-step phone verification flow: the user types a number, gets a code by SMS or voice,
 * the code is checked, and a last step sets a password, binds the phone, logs in or changes the
 * password. Each step is a panel in stepViewIds with a submit button at the same index in
 * stepButtonIds, and currentStep selects the visible one; goNextStep and goPrevStep move between
 * them. contextDatas carries the verified number and code from the check step to the password
 * step. A second path lets the user text a server-given code to a carrier number; its INVALID,
 * WAITING_RESULT and SUCCESS states drive the upload panel and a one-second poll. The fields task,
 * application, contextDatas, the step arrays and smsType must be set before any listener fires.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.MemberVerifyMeta;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;

public class VipStepsActivity extends FrameActivity implements FrameActivity.FrameHeader1btn,FrameActivity.FrameHeader2btn {

	/**
	 * States of the upload-message path. INVALID shows the normal code-entry panel, WAITING_RESULT
	 * shows the carrier numbers and keeps polling the server, and SUCCESS shows the confirmed
	 * phone and enables the continue button.
	 */
	public enum  UploadMessageState{
		INVALID,
		WAITING_RESULT,
		SUCCESS
	}

	/**
	 * Key for the typed verification code, used both in contextDatas and in the result intent.
	 */
	public static final String VERIFY_CODE = "VERIFY_CODE";

	/**
	 * Key for the verified phone number, used both in contextDatas and in the result intent.
	 */
	public static final String PHONE_NUM = "PHONE_NUM";

	/**
	 * Result-intent key for the new password, filled only by the memberSetPwd path of
	 * doMemberSetPwd.
	 */
	public static final String PASSWORD = "password";

	/**
	 * Bundle key for the phone field, written in onSaveInstanceState and read back in
	 * recoverSavedInstanceState.
	 */
	static final String TRACE_PHONE_STATE = "TRACE_PHONE_STATE";

	/**
	 * Bundle key for the upload state, which is stored as its enum ordinal.
	 */
	static final String UPLOAD_MESSAGE_STATE = "upload_message_state";

	static final String UPLOAD_MESSAGE_CODE = "upload_message_code";

	static final String UPLOAD_MESSAGE_MOBILE_PHONE = "upload_message_mobile_phone";

	static final String UPLOAD_MESSAGE_UNICOM_PHONE = "upload_message_unicom_phone";

	static final String UPLOAD_MESSAGE_TELE_PHONE = "upload_message_tele_phone";

	static final String UPLOAD_MESSAGE_USER_PHONE = "upload_message_user_phone";

	protected static final String SERVER_MESSAGE = "SERVER_MESSAGE";

	protected static final String SERVER_VERIFY = "SERVER_VERIFY";

	/**
	 * Seconds left in the resend countdown. It is static, so all instances share it; onEachSecond
	 * decrements it, and setting it to 0 ends the countdown on the next tick.
	 */
	public static int remainSeconds = 0;

	/**
	 * Number offered for a phone call in callForVerifyCode; a blank value hides that link.
	 */
	protected String verifyHot;

	/**
	 * Voice flag passed to sendSms; the value "1" first routes the send through the voice confirm
	 * dialog.
	 */
	protected String voiceCode;

	/**
	 * Title restored when the upload state returns to INVALID; 0 leaves the current title
	 * unchanged.
	 */
	int headerTitleResId = 0;

	ZhiyueApplication application;

	MemberAsyncTask task;

	/**
	 * Holds PHONE_NUM and VERIFY_CODE after a successful check so the password step can send them.
	 */
	Map<String, String> contextDatas;

	/**
	 * Submit button ids, indexed by currentStep. A button is made unclickable while its request
	 * runs and made clickable again on failure or when goPrevStep returns to its step.
	 */
	int[] stepButtonIds;

	/**
	 * Panel ids, indexed by currentStep; exactly one panel is visible at a time.
	 */
	int[] stepViewIds;

	/**
	 * Index of the visible step. It drops to -1 when the user backs out of step 0, and goNextStep
	 * skips hiding any panel at that value.
	 */
	int currentStep;

	/**
	 * Last successful send result for each normalized phone number; checkVerifyCodeListener uses
	 * it to check the code locally without another request.
	 */
	Map<String, VoSendSmsResult> mapPhoneVerify = new TreeMap<String, VoSendSmsResult>();

	/**
	 * Compared with SmsType ordinals and with literal values to pick the flow, the titles and the
	 * counting rules.
	 */
	int smsType;

	String smsProcess;

	/**
	 * Label of the current flow stage ("waitcode", "waitupresult", "editdetail") sent by traceSMS.
	 */
	String smsStep;

	/**
	 * Last number that passed the format check; it is saved across recreation and reported by
	 * traceSMS.
	 */
	String phone;

	UploadMessageState uploadMessageState = UploadMessageState.INVALID;

	/**
	 * Upload code and carrier numbers, filled from a successful sendSms result and cleared when
	 * the result carries no upload info.
	 */
	String upLoadMessageCode = "";

	String upLoadMessageMobilePhone = "";

	String upLoadMessageUnicomPhone = "";

	String upLoadMessageTelePhone = "";

	/**
	 * Phone confirmed by the server during polling; it is shown on success and used by the bind
	 * path.
	 */
	String upLoadMessageUserPhone = "";

	boolean canUpLoadMessage = true;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(UPLOAD_MESSAGE_STATE, uploadMessageState.ordinal());
		outState.putString(UPLOAD_MESSAGE_CODE, upLoadMessageCode);
		outState.putString(UPLOAD_MESSAGE_MOBILE_PHONE, upLoadMessageMobilePhone);
		outState.putString(UPLOAD_MESSAGE_UNICOM_PHONE, upLoadMessageUnicomPhone);
		outState.putString(UPLOAD_MESSAGE_TELE_PHONE, upLoadMessageTelePhone);
		outState.putString(UPLOAD_MESSAGE_USER_PHONE, upLoadMessageUserPhone);

		outState.putString(TRACE_PHONE_STATE, phone);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		uploadMessageState = UploadMessageState.INVALID;
	}

	protected void recoverSavedInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A missing key falls back to INVALID's ordinal. Views and task must already exist,
			// because setUploadMessageState rebuilds the panels and WAITING_RESULT restarts
			// polling.
			uploadMessageState = UploadMessageState.values()[savedInstanceState.getInt(UPLOAD_MESSAGE_STATE,
					UploadMessageState.INVALID.ordinal())];
			upLoadMessageCode = savedInstanceState.getString(UPLOAD_MESSAGE_CODE);
			upLoadMessageMobilePhone = savedInstanceState.getString(UPLOAD_MESSAGE_MOBILE_PHONE);
			upLoadMessageUnicomPhone = savedInstanceState.getString(UPLOAD_MESSAGE_UNICOM_PHONE);
			upLoadMessageTelePhone = savedInstanceState.getString(UPLOAD_MESSAGE_TELE_PHONE);
			upLoadMessageUserPhone = savedInstanceState.getString(UPLOAD_MESSAGE_USER_PHONE);
			checkAndSetUploadMessageEnable();
			setUploadMessageState(uploadMessageState);
			// The phone is restored after the panels are rebuilt; setUploadMessageState does not
			// read it.
			phone = savedInstanceState.getString(TRACE_PHONE_STATE);
		}
	}

	@Override
	public void btnActionHeaderRight0(View v) {
	}

	protected void setupBtnRight() {
		((Button) findViewById(R.id.btn_header_right_0)).setVisibility(View.GONE);
	}

	protected void checkAndSetUploadMessageEnable() {
		if (canUpLoadMessage
				&& (StringUtils.isNotBlank(upLoadMessageCode) && (StringUtils.isNotBlank(upLoadMessageMobilePhone)
						|| StringUtils.isNotBlank(upLoadMessageUnicomPhone) || StringUtils
						.isNotBlank(upLoadMessageTelePhone)))) {
		}
	}

	/**
	 * Stores the new state and rebuilds both the upload panel and the normal verification panel to
	 * match it, including click handlers and button states.
	 */
	protected void setUploadMessageState(UploadMessageState uploadMessageState) {
		this.uploadMessageState = uploadMessageState;
		String headerTitle;
		// An smsType of 1 selects the bind title and the bind wording for notice 2; any other
		// value uses the register title.
		if (smsType == 1) {
			headerTitle = getString(R.string.vip_head_title_bind);
			((TextView) findViewById(R.id.text_notice_2)).setText(R.string.vip_send_message_notice_2_bind);
		} else {
			headerTitle = getString(R.string.vip_head_title_register);
		}
		switch (uploadMessageState) {
		// Clears every code and number text, shows the normal panel, and disables the continue
		// button and all three carrier buttons, greying the continue button.
		case INVALID:
			((TextView) findViewById(R.id.text_up_msg_1)).setText("");
			((TextView) findViewById(R.id.text_up_msg_2)).setText("");
			((TextView) findViewById(R.id.text_up_msg_3)).setText("");

			((TextView) findViewById(R.id.text_mobile_number)).setText("");
			((TextView) findViewById(R.id.text_unicom_number)).setText("");
			((TextView) findViewById(R.id.text_tele_number)).setText("");

			if (headerTitleResId != 0) {
				((TextView) findViewById(R.id.header_title)).setText(headerTitleResId);
			}
			findViewById(R.id.vip_register_phone_verify_upload).setVisibility(View.GONE);
			findViewById(R.id.vip_register_phone_verify).setVisibility(View.VISIBLE);

			findViewById(R.id.btn_upload_success).setEnabled(false);
			findViewById(R.id.btn_upload_success).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.shape_radius_grey));

			findViewById(R.id.btn_send_to_mobile).setEnabled(false);
			findViewById(R.id.btn_send_to_unicom).setEnabled(false);
			findViewById(R.id.btn_send_to_tele).setEnabled(false);

			findViewById(R.id.lay_message_success).setVisibility(View.GONE);
			findViewById(R.id.lay_message_waiting).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.text_message_phone)).setText("");
			break;
		// Shows the upload panel. Each carrier row appears only when its number is non-blank, and
		// its button opens the SMS composer with that number and the upload code.
		case WAITING_RESULT:
			findViewById(R.id.vip_register_phone_verify_upload).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.header_title)).setText(headerTitle);
			findViewById(R.id.vip_register_phone_verify).setVisibility(View.GONE);
			findViewById(R.id.btn_upload_success).setEnabled(false);
			findViewById(R.id.btn_upload_success).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.shape_radius_grey));

			findViewById(R.id.lay_message_success).setVisibility(View.GONE);
			findViewById(R.id.lay_message_waiting).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_message_phone)).setText("");

			// Set when at least one carrier row is shown; the panel is only usable with a code and
			// at least one number.
			boolean havePhone = false;

			if (StringUtils.isNotBlank(upLoadMessageMobilePhone)) {
				((TextView) findViewById(R.id.text_mobile_number)).setText(upLoadMessageMobilePhone);
				findViewById(R.id.btn_send_to_mobile).setEnabled(true);
				findViewById(R.id.btn_send_to_mobile).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The fields are read when the button is clicked, so a later sendSms
						// result changes what gets sent.
						ViewUtils.startMessage(getActivity(), upLoadMessageMobilePhone, upLoadMessageCode);
					}
				});

				havePhone = true;
				findViewById(R.id.lay_china_mobile).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lay_china_mobile).setVisibility(View.GONE);
			}

			if (StringUtils.isNotBlank(upLoadMessageUnicomPhone)) {
				((TextView) findViewById(R.id.text_unicom_number)).setText(upLoadMessageUnicomPhone);
				findViewById(R.id.btn_send_to_unicom).setEnabled(true);
				findViewById(R.id.btn_send_to_unicom).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ViewUtils.startMessage(getActivity(), upLoadMessageUnicomPhone, upLoadMessageCode);
					}
				});

				havePhone = true;
				findViewById(R.id.lay_china_unicom).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lay_china_unicom).setVisibility(View.GONE);
			}

			if (StringUtils.isNotBlank(upLoadMessageTelePhone)) {
				((TextView) findViewById(R.id.text_tele_number)).setText(upLoadMessageTelePhone);
				findViewById(R.id.btn_send_to_tele).setEnabled(true);
				findViewById(R.id.btn_send_to_tele).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ViewUtils.startMessage(getActivity(), upLoadMessageTelePhone, upLoadMessageCode);
					}
				});

				havePhone = true;
				findViewById(R.id.lay_china_tele).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lay_china_tele).setVisibility(View.GONE);
			}

			// Both the code and a number are needed. Otherwise the method notifies and calls
			// itself with INVALID, which runs the INVALID branch once and stops.
			if (StringUtils.isNotBlank(upLoadMessageCode) && havePhone) {

				// Starts polling; the first server check runs one second later.
				CircleCheckUploadMessage();

				((TextView) findViewById(R.id.text_up_msg_1)).setText(upLoadMessageCode);
				((TextView) findViewById(R.id.text_up_msg_2)).setText(upLoadMessageCode);
				((TextView) findViewById(R.id.text_up_msg_3)).setText(upLoadMessageCode);
			} else {
				notice(R.string.vip_upload_message_init_failed);
				setUploadMessageState(UploadMessageState.INVALID);
			}
			break;
		// Locks the carrier buttons, shows the phone the server confirmed, and enables a continue
		// button that moves to the next step.
		case SUCCESS:

			findViewById(R.id.vip_register_phone_verify_upload).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.header_title)).setText(headerTitle);
			findViewById(R.id.vip_register_phone_verify).setVisibility(View.GONE);
			findViewById(R.id.btn_send_to_mobile).setEnabled(false);
			findViewById(R.id.btn_send_to_unicom).setEnabled(false);
			findViewById(R.id.btn_send_to_tele).setEnabled(false);

			findViewById(R.id.lay_message_success).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_message_waiting).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_message_phone)).setText(upLoadMessageUserPhone);

			findViewById(R.id.btn_upload_success).setEnabled(true);
			findViewById(R.id.btn_upload_success).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.btn_login__ios7));

			findViewById(R.id.btn_upload_success).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goNextStep();
				}
			});
			break;
		}
	}

	// Polls once a second while waiting for the uploaded message to be confirmed
	private void CircleCheckUploadMessage() {
		// Each tick checks the state first, so a change to INVALID (back button, onDestroy, a new
		// sendSms) or to SUCCESS ends the chain. The next tick is scheduled only inside the
		// response callback, so only one check is in flight at a time. The Handler is tied to the
		// calling thread's looper, which here is the UI thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (uploadMessageState == UploadMessageState.WAITING_RESULT) {
					task.memberCheck(upLoadMessageCode, new ActionTask.ActionCallback() {
						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception e, ActionMessage result) {
							if (e == null && result != null) {
								// Code 0 means the server saw the uploaded text; its message is
								// taken as the user's phone. After this the next tick finds
								// SUCCESS and stops.
								if (result.getCode() == 0) {
									upLoadMessageUserPhone = result.getMessage();
									setUploadMessageState(UploadMessageState.SUCCESS);
								}
							} else {
								notice(R.string.upload_message_check_exception);
							}

							// A tick is scheduled again after errors and non-zero codes too, so
							// polling goes on while the state stays WAITING_RESULT.
							CircleCheckUploadMessage();
						}
					});
				}
			}
		}, 1000);
	}

	View.OnClickListener uploadMessageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Labels the stage for traceSMS before the panel switch starts polling.
			smsStep = "waitupresult";
			setUploadMessageState(UploadMessageState.WAITING_RESULT);
		}
	};

	View.OnClickListener sendVoiceVerifyCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Asks for a voice code through the confirm dialog.
			voiceCode("1");
		}
	};

	/**
	 * Validates the number, then sends a code. Reset and login send at once, while the other flows
	 * first ask the server whether the number may be used. Repeated requests lead to an offer of a
	 * voice code.
	 */
	View.OnClickListener sendSmsListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Hides the keyboard from both inputs so the notice or dialog that follows is not
			// covered.
			ViewUtils.hideSoftInputMode(findViewById(R.id.phone_num_new), getActivity(), true);
			ViewUtils.hideSoftInputMode(findViewById(R.id.input_verify_code), getActivity(), true);

			final String text = ViewUtils.revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
					.getText().toString());
			// A bad format stops here; only the register flow records the failed attempt.
			if (!StringUtils.isMobileNumber(text)) {
				notice(R.string.error_mobile_num_format);
				if (smsType == SmsType.REGISTE.ordinal()) {
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
							TraceActionCommiterBuilder.RegActionType.GETIDENTIFY, "", TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				}
			} else {
				smsStep = "waitcode";
				phone = text;
				// Reset and login skip the server phone check.
				if (smsType == SmsType.RESET.ordinal() || smsType == SmsType.LOGIN.ordinal()) {

					if("1".equalsIgnoreCase(voiceCode)){
						voiceCode(voiceCode);
						return;
					}

					// In this branch the count only rises inside sendSms, after a successful or
					// failed send when smsType is 2, so the prompt appears from the third press
					// on. Example: two sends raise the count to 2, and the next press shows the
					// dialog.
					if(verifyCodeClickCount >= 2){
						if(verifyCodeClickCount >=2 && StringUtils.isNotBlank(application.getVoiceMsg())){
							// Shown only when the application has voice message text. Both answers
							// send a code: confirming sends with "1", the other button with "0".
							// The return stops the plain send below.
							CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(),
									"未收到验证码？是否使用免费的语音验证码？", null, "是",
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View view) {
											sendSms(text, "1");
										}
									}, new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View view) {
											sendSms(text, "0");
										}

									});
							return;
						}
					}

					sendSms(text,voiceCode);

				} else {
					// Register and other flows ask the server first. The send area is unclickable
					// until the answer arrives, so a double tap cannot start two checks.
					new MemberAsyncTask(application.getZhiyueModel()).memberCheckPhone(phone, new ActionTask.ActionCallback() {

						@Override
						public void onBegin() {
							findViewById(R.id.lay_verify_send).setClickable(false);
						}

						@Override
						public void handle(Exception e, ActionMessage result) {
							findViewById(R.id.lay_verify_send).setClickable(true);
							if (e == null && result != null) {
								// A non-zero code shows the server's reason and sends nothing.
								if (result.getCode() != 0) {
									notice(result.getMessage());

								} else {
									// Here the count rises before the comparison, so the threshold
									// is 3. Example: the first two accepted presses send directly,
									// and the third raises the count to 3 and shows the voice
									// offer.
									verifyCodeClickCount ++;
									if("1".equalsIgnoreCase(voiceCode)){
										voiceCode(voiceCode);
									}else if(verifyCodeClickCount >= 3 && !StringUtils.isBlank(application.getVoiceMsg())){
										if(verifyCodeClickCount >= 3 && StringUtils.isNotBlank(application.getVoiceMsg())){
											CuttDialog.createConfirmDialog(getActivity(), getActivity().getLayoutInflater(),
													"未收到验证码？是否使用免费的语音验证码？", null, "是",
													new CuttDialog.ConfirmCallback() {

														@Override
														public void onClick(View view) {
															sendSms(text, "1");
														}
													}, new CuttDialog.ConfirmCallback() {
														@Override
														public void onClick(View view) {
															sendSms(text, "0");
														}

													});
										}
									} else {
										sendSms(text,voiceCode);
									}
								}

								// Register records the server code for every answer, whether or
								// not a code was sent.
								if (smsType == SmsType.REGISTE.ordinal()) {
									StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
											TraceActionCommiterBuilder.RegActionType.GETIDENTIFY, "", result.getCode() + ""));
								}
							} else {
								// HttpException is reported as a network error; anything else,
								// including a null result, as an unknown error.
								if (e instanceof HttpException) {
									notice("网络异常");
								} else {
									notice("未知错误");
								}

								if (smsType == SmsType.REGISTE.ordinal()) {
									StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
											TraceActionCommiterBuilder.RegActionType.GETIDENTIFY, "", TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
								}
							}
						}
					});
				}
			}
		}
	};

	/**
	 * stepViewIds must hold an entry for currentStep + 1. When currentStep is -1 there is no
	 * visible panel to hide, so only step 0 is shown.
	 */
	protected void goNextStep() {

		if (currentStep >= 0) {
			findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);
		}
		currentStep++;
		findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);
	}

	/**
	 * Logs in with phone and code. Success needs no exception, result 0 and auth 0; any other
	 * outcome shows the server message or a generic error and re-enables the button.
	 */
	View.OnClickListener verifyCodeLoginListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String phoneNum = ViewUtils.revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
					.getText().toString());
			if (!StringUtils.isMobileNumber(phoneNum)) {
				notice(R.string.error_mobile_num_format);
			} else {
				final String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.input_verify_code)).getText()
						.toString();
				if (!StringUtils.isVerifyCode(verifyCode)) {
					notice(R.string.error_verify_code_format);
				} else {
					((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
					// The code is stored before the request so the later password step can read
					// it.
					contextDatas.put(VERIFY_CODE, verifyCode);
					task.memberCodeLogin(phoneNum, verifyCode, application.isNav(), application.isFixNav(), new GenericAsyncTask.Callback<AppStartup>() {

						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						}

						@Override
						public void handle(Exception e, AppStartup result, int updateCount) {
							findViewById(R.id.header_progress).setVisibility(View.GONE);
							((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
							if (e == null && result != null && result.getResult() == 0 && result.getAuth() == 0) {
								contextDatas.put(PHONE_NUM, phoneNum);

								UserSettings userSettings = application.getUserSettings();
								// Copies the vip flag from the user held by ZhiyueModel into the
								// saved settings.
								if (application.getZhiyueModel().getUser().isVip()) {
									userSettings.setVip(true);
								} else {
									userSettings.setVip(false);
								}

								// 更新菜单栏
								application.setNeedRefreshMainMenu(true);
								if(application.getNewMessageChecker()!=null){
									application.getNewMessageChecker().onAppCountChange();
								}

								// The header button changes to the password-setup label before the
								// next panel is shown.
								initHeader1Btn(R.string.vip_setup_password,0);
								goNextStep();
							} else {
								String errMsg;
								if (e == null && result != null && !StringUtils.isBlank(result.getMessage())) {
									errMsg = result.getMessage();
								} else {
									errMsg = "未知错误";
								}
								notice(errMsg);
							}
						}
					 });
				}
			}
		}
	};

	/**
	 * Checks the code locally when a cached send result for this exact number has both a message
	 * and a verify value; otherwise it asks the server. On success the button stays unclickable,
	 * and goPrevStep makes it clickable again if the user comes back.
	 */
	View.OnClickListener checkVerifyCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final String phoneNum = ViewUtils.revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
					.getText().toString());
			if (!StringUtils.isMobileNumber(phoneNum)) {
				notice(R.string.error_mobile_num_format);
				if (smsType == SmsType.REGISTE.ordinal()) {
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
							TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY, "0",
							TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				}
			} else {
				final String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.input_verify_code)).getText()
						.toString();
				if (!StringUtils.isVerifyCode(verifyCode)) {
					notice(R.string.error_verify_code_format);
					if (smsType == SmsType.REGISTE.ordinal()) {
						StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
								TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY, "0",
								TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
					}
				} else {
					((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
					contextDatas.put(VERIFY_CODE, verifyCode);
					// The cache key is the normalized number, so changing the number after sending
					// forces the server check.
					VoSendSmsResult voMsg = mapPhoneVerify.get(phoneNum);
					if (voMsg != null && !StringUtils.isBlank(voMsg.getMessage())
							&& !StringUtils.isBlank(voMsg.getVerify())) {
						// A local match moves on at once with no request; a mismatch re-enables
						// the button and shows an error.
						if (checkVerifyCode(verifyCode, voMsg.getMessage(), voMsg.getVerify())) {
							contextDatas.put(PHONE_NUM, phoneNum);
							smsStep = "editdetail";
							setHeaderBtn();
							goNextStep();
							if (smsType == SmsType.REGISTE.ordinal()) {
								StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
										TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY, "0", TraceActionCommiterBuilder.ERROR_CODE_OK));
							}
						} else {
							((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
							notice(R.string.error_check_verify_code);
							if (smsType == SmsType.REGISTE.ordinal()) {
								StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
										TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY, "0",
										TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
							}
						}
					} else {
						task.memberVerify(phoneNum, verifyCode, new GenericAsyncTask.Callback<MemberVerifyMeta>() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, MemberVerifyMeta result, int updateCount) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								if (e == null && result != null && result.getCode() == 0) {

									contextDatas.put(PHONE_NUM, phoneNum);
									smsStep = "editdetail";
									setHeaderBtn();
									goNextStep();
								} else {
									String errMsg;
									if (result == null || StringUtils.isBlank(result.getMessage())) {
										errMsg = getString(R.string.error_unknown);
									} else {
										errMsg = result.getMessage();
									}
									((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
									notice(errMsg);
								}

								// Register records the server code, or an unknown code when no
								// result came back.
								if (smsType == SmsType.REGISTE.ordinal()) {
									StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder
											.buildRegActionStamp(
													TraceActionCommiterBuilder.RegActionType.CHECKIDENTIFY,
													"0",
													result != null ? result.getCode() + ""
															: TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
								}
							}
						});
					}
				}
			}
		}
	};

	View.OnClickListener resetPasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((TextView) findViewById(R.id.text_reset_password_hint)).setVisibility(View.INVISIBLE);
			// Only blankness is checked here; any other password rule is left to the server.
			final String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password)).getText()
					.toString();
			if (StringUtils.isBlank(password1)) {
				((TextView) findViewById(R.id.text_reset_password_hint)).setText(R.string.error_password_null);
				((TextView) findViewById(R.id.text_reset_password_hint)).setVisibility(View.VISIBLE);
			} else {
				((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
				// The button stays unclickable until doMemberSetPwd's callback re-enables it on
				// failure.
				doMemberSetPwd(password1);
			}
		}
	};


	View.OnClickListener newPasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((TextView) findViewById(R.id.text_reset_password_hint)).setVisibility(View.INVISIBLE);
			final String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password)).getText()
					.toString();
			if (StringUtils.isBlank(password1)) {
				((TextView) findViewById(R.id.text_reset_password_hint)).setText(R.string.error_password_null);
				((TextView) findViewById(R.id.text_reset_password_hint)).setVisibility(View.VISIBLE);
			} else {
				((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
				// The button stays unclickable until doMemberBind's callback re-enables it on
				// failure.
				doMemberBind(password1);
			}
		}
	};

	View.OnClickListener changePasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((TextView) findViewById(R.id.text_change_password_hint)).setVisibility(View.INVISIBLE);
			final String oldPassword = ((AutoHideSoftInputEditView) findViewById(R.id.input_old_password)).getText()
					.toString();
			final String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_new_password)).getText()
					.toString();
			final String password2 = ((AutoHideSoftInputEditView) findViewById(R.id.input_new_password_confirm))
					.getText().toString();
			// The old and new passwords must be non-blank and the confirmation must equal the new
			// password exactly. Example: "abc" and "abc " differ, so that pair shows the not-same
			// hint.
			if (StringUtils.isBlank(oldPassword) || StringUtils.isBlank(password1)) {
				((TextView) findViewById(R.id.text_change_password_hint)).setText(R.string.error_password_null);
				((TextView) findViewById(R.id.text_change_password_hint)).setVisibility(View.VISIBLE);
			} else if (!password1.equals(password2)) {
				((TextView) findViewById(R.id.text_change_password_hint)).setText(R.string.error_password_not_same);
				((TextView) findViewById(R.id.text_change_password_hint)).setVisibility(View.VISIBLE);
			} else {
				((Button) findViewById(stepButtonIds[currentStep])).setClickable(false);
				task.memberChgPwd(oldPassword, password1, new MemberAsyncTask.Callback() {

					@Override
					public void onBegin() {
					}

					@Override
					public void handle(Exception e, ActionMessage result) {
						// Success closes the screen with RESULT_OK and records the flow as
						// finished.
						if (e == null && result != null && result.getCode() == 0) {
							getActivity().setResult(Activity.RESULT_OK);
							traceSMS(true);
							finish();
						} else {
							String errMsg;
							if (result == null || StringUtils.isBlank(result.getMessage())) {
								errMsg = getString(R.string.error_unknown);
							} else {
								errMsg = result.getMessage();
							}
							((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
							notice(errMsg);
						}
					}

					@Override
					public void handle(Exception e, AppStartup appStartup) {}
				});
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		// The keyboard for each of the three inputs is hidden after super.finish.
		ViewUtils.hideSoftInputMode(findViewById(R.id.phone_num_new), getActivity(), true);
		ViewUtils.hideSoftInputMode(findViewById(R.id.input_verify_code), getActivity(), true);
		ViewUtils.hideSoftInputMode(findViewById(R.id.input_reset_password), getActivity(), true);
	}

	View.OnTouchListener setViewHideSoftInput_OnTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the keyboard on the first touch of a gesture. Returning false lets the body's
			// other touch handling still run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
			}
			return false;
		}
	};

	protected void setViewHideSoftInput() {
		findViewById(R.id.body).setOnTouchListener(setViewHideSoftInput_OnTouchListener);
	}

	protected void traceSMS(boolean success) {
		// Records nothing when smsProcess is blank; otherwise it sends the process, the current
		// stage, the phone and "finish" or "cancel".
		if (StringUtils.isNotBlank(smsProcess)) {
			UserClickCommiter commiter = new UserClickCommiter(application);
			commiter.traceSMS(smsProcess, smsStep, phone, success ? "finish" : "cancel");
		}
	}

	protected void goPrevStep() {

		// On step 0, back first closes the upload panel (which also stops polling) instead of
		// leaving the screen.
		if (currentStep == 0 && uploadMessageState != UploadMessageState.INVALID) {
			setUploadMessageState(UploadMessageState.INVALID);
		} else {
			findViewById(stepViewIds[currentStep]).setVisibility(View.GONE);
			if (currentStep == 0) {
				// Leaving from step 0 ends the countdown, sets the step to -1 and records a cancel
				// before finishing.
				finishCheckCodeResendWait();
				currentStep--;
				traceSMS(false);
				finish();
			} else {
				currentStep--;
				((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
				findViewById(stepViewIds[currentStep]).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		goPrevStep();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back is always routed through goPrevStep and reported as handled, so the default back
		// handling does not also finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			goPrevStep();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void showAgreement(boolean show) {
		View agreement = findViewById(R.id.bind_phone_agree);
		// When shown, the agreement view opens the protocol page in the internal browser. When
		// hidden, it is set to GONE and gets no listener.
		if (show) {
			((TextView) findViewById(R.id.text_bind_phone_agree)).setText("注册手机号表明您同意我们的");
			agreement.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InternalBrowserFactory.start(getActivity(), getString(R.string.vip_login_protocol),
							"http://app-site.example/app/mp", false, false, null, true);
				}
			});
		} else {
			agreement.setVisibility(View.GONE);
		}
	}

	protected void callForVerifyCode() {
		TextView tvCallForVerifycode = (TextView) findViewById(R.id.tv_vrpv_call_for_verifycode);
		// Colors a fixed character range of the string resource, so changing that text needs
		// matching indices.
		if (StringUtils.isNotBlank(verifyHot)) {
			SpannableStringBuilder style = new SpannableStringBuilder(
					getString(R.string.vip_registe_unreceive_verifycode));
			style.setSpan(
					new ForegroundColorSpan(getActivity().getResources().getColor(R.color.iOS7_d__district)), 9, 13,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvCallForVerifycode.setText(style);

			tvCallForVerifycode.setVisibility(View.VISIBLE);
			tvCallForVerifycode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					CuttDialog.createConfirmDialog(
							getActivity(),
							getActivity().getLayoutInflater(),
							getString(R.string.call),
							verifyHot,
							getString(R.string.btn_ok),
							getString(R.string.btn_cancel),
							true,
							new CuttDialog.ConfirmCallback() {

								@Override
								public void onClick(View view) {
									// Dials verifyHot, with the "tel:" prefix added, only after
									// the user confirms.
									ViewUtils.callTelephone(getActivity(), "tel:" + verifyHot);
								}
							}, null);
				}
			});
		} else {
			tvCallForVerifycode.setVisibility(View.GONE);
		}
	}

	private int verifyCodeClickCount = 0;

	/**
	 * Each tick shows remainSeconds and then decrements it. Example: after
	 * startCodeResendWait(60), 60 is shown at once and again one second later, then 59, and so on;
	 * the tick that shows 1 drops the value to 0 and switches back to the send layout.
	 */
	public void onEachSecond() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.text_verify_wait)).setText(String.format(
						getString(R.string.verify_code_waiting_second), remainSeconds));
				remainSeconds--;
				// Any value of 0 or below ends the chain, so setting it to 0 stops the countdown
				// on the next tick.
				if (remainSeconds <= 0) {
					findViewById(R.id.lay_verify_wait).setVisibility(View.GONE);
					findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
				} else {
					onEachSecond();
				}
			}
		}, 1000);
	}

	/**
	 * Allows a new send once more than 58 seconds have passed since the last send to this number;
	 * otherwise it shows the time left until 60 seconds. Example: 40,500 ms since the last send
	 * gives (60000 - 40500) / 1000 = 19 after integer division.
	 */
	protected boolean checkCodeResend(String phone) {
		long nowMills = Calendar.getInstance().getTimeInMillis();
		long lastMills = application.getUserSettings().getLastSms(phone);
		if (nowMills - lastMills > 58000) {
			return true;
		} else {
			int remains = (int) ((60000 - (nowMills - lastMills)) / 1000);
			notice(R.string.msg_waiting_verify_code);
			startCodeResendWait(remains);
			return false;
		}
	}

	/**
	 * Swaps the send area for the wait area and shows the first value at once, since the first
	 * tick only runs a second later.
	 */
	protected void startCodeResendWait(int remains) {
		remainSeconds = remains;
		findViewById(R.id.lay_verify_send).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_verify_wait)).setText(String.format(
				getString(R.string.verify_code_waiting_second), remainSeconds));
		findViewById(R.id.lay_verify_wait).setVisibility(View.VISIBLE);
		onEachSecond();
	}

	protected void finishCheckCodeResendWait() {
		remainSeconds = 0;
	}

	// Local check: MD5 of the input plus the server message must match the server's verify value
	protected boolean checkVerifyCode(String inputVerify, String message, String verify) {
		// The input comes before the server message in the concatenation, and the hex comparison
		// ignores case.
		return MD5String.getMD5(inputVerify + message).equalsIgnoreCase(verify);
	}

	/**
	 * Requests a code for the given number. A success caches the result, records the send time,
	 * starts a 60-second wait and copies any upload info. A failure shows why and ends the
	 * countdown. The empty third argument is always sent as-is.
	 */
	private void sendSms(final String phone, String voiceCode) {
		task.memberSendSms(smsType, phone, "", voiceCode, new GenericAsyncTask.Callback<VoSendSmsResult>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_verify_send).setClickable(false);
			}

			@Override
			public void handle(Exception e, VoSendSmsResult result, int updateCount) {
				findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
				findViewById(R.id.lay_verify_send).setClickable(true);
				if (e == null && result != null && result.getResult() == 0) {
					// The click counter only rises when smsType is 2.
					if(smsType == 2){
						verifyCodeClickCount++;
					}
					((EditText) findViewById(R.id.input_verify_code)).requestFocus();
					ViewUtils.hideSoftInputMode((EditText) findViewById(R.id.input_verify_code), getActivity(), false);
					// Keyed by the number that was actually sent, so the local check in
					// checkVerifyCodeListener only matches that number.
					mapPhoneVerify.put(phone, result);
					long now = Calendar.getInstance().getTimeInMillis();
					// The stored time is what checkCodeResend compares against.
					application.getUserSettings().setLastSms(phone, now);
					startCodeResendWait(60);

					// Upload info is kept only when it is present and both its message and target
					// are non-blank; otherwise all four fields are cleared.
					if (result.getUpInfo() != null && StringUtils.isNotBlank(result.getUpInfoMsg())
							&& StringUtils.isNotBlank(result.getUpInfoTo())) {
						upLoadMessageCode = result.getUpInfoMsg();
						upLoadMessageMobilePhone = result.getUpInfoChinaMobile();
						upLoadMessageUnicomPhone = result.getUpInfoChinaUnicom();
						upLoadMessageTelePhone = result.getUpInfoChinaTele();
					} else {
						upLoadMessageCode = "";
						upLoadMessageMobilePhone = "";
						upLoadMessageUnicomPhone = "";
						upLoadMessageTelePhone = "";
					}
					checkAndSetUploadMessageEnable();
					// Resets to INVALID so the normal code panel shows after each new send.
					setUploadMessageState(UploadMessageState.INVALID);
				} else {
					String errMsg;
					if (result != null && StringUtils.isNotBlank(result.getMessage())) {
						if(smsType == 2){
							// When smsType is 2, a failure with a message raises the counter
							// unless the result code is 11.
							if(result.getResult() != 11) {
								verifyCodeClickCount++;
							}
						}
						errMsg = result.getMessage();
					} else if (e != null && e instanceof HttpException) {
						errMsg = "网络异常";
					} else {
						errMsg = getString(R.string.error_unknown);
					}
					notice(errMsg);
					// Ends any running countdown so the send area comes back.
					finishCheckCodeResendWait();
				}

				if (smsType == SmsType.REGISTE.ordinal()) {
					StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(
							TraceActionCommiterBuilder.RegActionType.GETIDENTIFY, "", result != null ? result.getResult() + ""
									: TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
				}

			}
		});
	}

	private AlertDialog dialog;

	/**
	 * Builds the voice confirm dialog only when none exists, reading the number and the voice text
	 * at build time. A dialog that still exists is shown again with the number and code it
	 * captured. Confirm, cancel and back all set the field to null, so the next call builds a
	 * fresh one.
	 */
	private void voiceCode(final String voiceCode) {
		if (dialog == null) {
			final String text = ViewUtils.revertPhoneNum(((AutoHideSoftInputEditView) findViewById(R.id.phone_num_new))
					.getText().toString());
			View blend_register_phone = View.inflate(getActivity(), R.layout.dialog_sms_layout,null);
			TextView tv = (TextView) blend_register_phone.findViewById(R.id.tv_dsl_phone);
			tv.setText(text);
			TextView notice = (TextView) blend_register_phone.findViewById(R.id.tv_dsl_phone_notice);
			notice.setText(ZhiyueApplication.getApplication().getVoiceMsg());
			dialog = new AlertDialog.Builder(getActivity())
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Dismisses the dialog and clears the field before sending, so a send
							// that fails and returns to this path starts clean.
							dialog.dismiss();
							dialog = null;
							sendSms(text,voiceCode);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialog = null;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							dialog = null;
						}
					}).create();

			// The view is set with no padding around it.
			dialog.setView(blend_register_phone, 0, 0, 0, 0);
		}
		dialog.show();
	}

	protected void setHeaderBtn() {
		initHeader1Btn(R.string.forget_password, 0);
	}

	private void doMemberSetPwd(final String password1) {
		// After a confirmed upload, memberConfirm is sent with the upload code and the password,
		// and the other text arguments are empty. Otherwise memberSetPwd uses the number and code
		// saved in contextDatas.
		if (uploadMessageState == UploadMessageState.SUCCESS && StringUtils.isNotBlank(upLoadMessageCode)) {
			task.memberConfirm("", password1, upLoadMessageCode, "", application.isNav(), application.isFixNav(), new GenericAsyncTask.Callback<AppStartup>() {
				@Override
				public void onBegin() {
				}

				@Override
				public void handle(Exception e, AppStartup result, int updateCount) {
					if (e == null && result != null && result.getResult() == 0) {
						getActivity().setResult(Activity.RESULT_OK);
						finishCheckCodeResendWait();
						traceSMS(true);
						finish();
					} else {
						String errMsg;
						if (result != null && StringUtils.isNotBlank(result.getMessage())) {
							errMsg = result.getMessage();
						} else {
							errMsg = getString(R.string.error_unknown);
						}

						((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
						notice(errMsg);
					}
				}
			});
		} else {
			task.memberSetPwd(contextDatas.get(PHONE_NUM), contextDatas.get(VERIFY_CODE), password1, new MemberAsyncTask.Callback() {

				@Override
				public void onBegin() {
				}

				@Override
				public void handle(Exception e, ActionMessage result) {
					if (e == null && result != null && result.getCode() == 0) {
						// The caller gets the new password and the phone number in the result
						// intent.
						Intent intent = new Intent();
						intent.putExtra(PASSWORD, password1);
						intent.putExtra(PHONE_NUM, contextDatas.get(PHONE_NUM));
						getActivity().setResult(Activity.RESULT_OK, intent);
						finishCheckCodeResendWait();
						traceSMS(true);
						finish();
					} else {
						String errMsg;
						if (result != null && StringUtils.isNotBlank(result.getMessage())) {
							errMsg = result.getMessage();
						} else {
							errMsg = getString(R.string.error_unknown);
						}
						((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
						notice(errMsg);
					}
				}

				@Override
				public void handle(Exception e, AppStartup result) {
				}
			});
		}
	}

	private void doMemberBind(final String password1) {
		// Follows the same split as doMemberSetPwd: after a confirmed upload it confirms with the
		// upload code, otherwise it binds with the number and code from contextDatas.
		if (uploadMessageState == UploadMessageState.SUCCESS && StringUtils.isNotBlank(upLoadMessageCode)) {
			task.memberConfirm("", password1, upLoadMessageCode, "", application.isNav(), application.isFixNav(),
					new GenericAsyncTask.Callback<AppStartup>(){

						@Override
						public void onBegin() {}

						@Override
						public void handle(Exception e, AppStartup result, int updateCount) {
							if (e == null && result != null && result.getResult() == 0) {
								// Tells the application the user changed, then sets the phone on
								// the model's user, if there is one, to the server-confirmed
								// number.
								application.onUserChanged();

								User user = application.getZhiyueModel().getUser();
								// update user phone
								if (user != null) {
									user.setPhone(upLoadMessageUserPhone);
								}

								Intent intent = new Intent();
								intent.putExtra(PHONE_NUM, upLoadMessageUserPhone);
								intent.putExtra(VERIFY_CODE, upLoadMessageCode);
								getActivity().setResult(Activity.RESULT_OK, intent);
								finishCheckCodeResendWait();
								traceSMS(true);
								// Closing may wait for the score dialog.
								tryDialogAndFinish();
							} else {
								String errMsg;
								if (result != null && StringUtils.isNotBlank(result.getMessage())) {
									errMsg = result.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}
								((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
								notice(errMsg);
							}
						}
					});
		} else {
			task.memberBind(contextDatas.get(PHONE_NUM), "", password1, contextDatas.get(VERIFY_CODE), "",
					application.isNav(), application.isFixNav(), new MemberAsyncTask.Callback() {

						@Override
						public void onBegin() {}

						@Override
						public void handle(Exception e, ActionMessage result) {
							if (e == null && result != null && result.getCode() == 0) {
								application.onUserChanged();

								User user = application.getZhiyueModel().getUser();
								// update user phone
								if (user != null) {
									// Sets the phone on the model's user to the number that passed
									// the code check.
									user.setPhone(contextDatas.get(PHONE_NUM));
								}

								Intent intent = new Intent();
								intent.putExtra(PHONE_NUM, contextDatas.get(PHONE_NUM));
								intent.putExtra(VERIFY_CODE, contextDatas.get(VERIFY_CODE));
								getActivity().setResult(Activity.RESULT_OK, intent);
								finishCheckCodeResendWait();
								traceSMS(true);
								tryDialogAndFinish();
							} else {
								String errMsg;
								if (result != null && StringUtils.isNotBlank(result.getMessage())) {
									errMsg = result.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}

								((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
								notice(errMsg);
							}
						}

						@Override
						public void handle(Exception e, AppStartup result) {
							// The AppStartup form notifies the message checker, marks the user
							// changed, returns the upload fields and closes through the score
							// dialog.
							if (e == null && result != null && result.getResult() == 0) {
								if(application.getNewMessageChecker() != null){
									application.getNewMessageChecker().onAppCountChange();
								}

								application.onUserChanged();
								Intent intent = new Intent();
								intent.putExtra(PHONE_NUM, upLoadMessageUserPhone);
								intent.putExtra(VERIFY_CODE, upLoadMessageCode);
								getActivity().setResult(Activity.RESULT_OK, intent);
								finishCheckCodeResendWait();
								traceSMS(true);
								tryDialogAndFinish();
							} else {
								String errMsg;
								if (result != null && StringUtils.isNotBlank(result.getMessage())) {
									errMsg = result.getMessage();
								} else {
									errMsg = getString(R.string.error_unknown);
								}

								((Button) findViewById(stepButtonIds[currentStep])).setClickable(true);
								notice(errMsg);
							}
						}
					});
		}
	}

	/**
	 * show reports whether the score dialog appeared. If it did, its callback finishes the screen;
	 * if not, the screen finishes at once.
	 */
	protected void tryDialogAndFinish() {

		boolean isShowDialog = new FirstOperationScoreDialog(getActivity(), FirstOperationScoreDialog.OperationType.BIND_PHONE, new ScoreDialog.Callback() {
			@Override
			public void handle() {
				finish();
			}
		}).show(null, null);

		if (!isShowDialog) {
			finish();
		}
		
	}
}

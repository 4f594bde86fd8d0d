/*
 * Two-step flow on VipStepsActivity: step 0 logs in with phone and verify code, and step 1 sets a
 * new password. onCreate sets the SMS fields before super.onCreate, fills the base class's state
 * and step arrays, and wires the base class listeners. It then starts at step -1 and advances to
 * step 0. Entering step 1 sets RESULT_OK. The CODE_TYPE extra switches the labels and voiceCode to
 * voice codes.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

/**
 * 验证码登录: 用短信(type 0)或语音(type 1)验证码登录, 登录后可以设置新密码。
 * 登录成功即以RESULT_OK返回; 设置了密码时data中带有手机号和密码。
 */
public class VerifyCodeLoginActivity extends VipStepsActivity {

	/**
	 * Intent extra; 1 selects voice codes, and any other value or none selects SMS.
	 */
	static final String CODE_TYPE = "CODE_TYPE";

	public static void startForResult(Activity activity, int codeType, int requestCode) {
		Intent intent = new Intent(activity, VerifyCodeLoginActivity.class);
		intent.putExtra(CODE_TYPE, codeType);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so they are in place while it runs.
		smsProcess = "codelogin";
		smsStep = "start";
		smsType = SmsType.LOGIN.ordinal();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();
		verifyHot = application.getVerifyHot();

		// stepViewIds[i] pairs with stepButtonIds[i]: phone verify for step 0 and the password
		// manager for step 1.
		stepViewIds = new int[2];
		stepViewIds[0] = R.id.vip_register_manager_phone_verify;
		stepViewIds[1] = R.id.vip_reset_password_manager;
		ViewUtils.formatPhoneNum((EditText) findViewById(R.id.phone_num_new));
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// One watcher serves both fields, so the send and verify buttons are recomputed
				// from the current phone and code on every edit.
				VipForgetPasswordActivity.updateVerifyButtons(findViewById(R.id.lay_verify_send),
						findViewById(R.id.lay_verify_unsend), findViewById(R.id.btn_phone_verify),
						findViewById(R.id.btn_phone_verify_unclickable),
						((EditText) findViewById(R.id.phone_num_new)).getText().toString(),
						((EditText) findViewById(R.id.input_verify_code)).getText().toString());
			}
		};
		((EditText) findViewById(R.id.phone_num_new)).addTextChangedListener(watcher);
		((EditText) findViewById(R.id.input_verify_code)).addTextChangedListener(watcher);

		stepButtonIds = new int[2];
		stepButtonIds[0] = R.id.btn_phone_verify;
		((Button) findViewById(stepButtonIds[0])).setOnClickListener(verifyCodeLoginListener);
		// Tapping the send layout requests a code, while the step 0 button performs the code
		// login.
		findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_finish;
		((Button) findViewById(stepButtonIds[1])).setOnClickListener(resetPasswordListener);

		// Starts at -1 so the goNextStep call below lands on step 0.
		currentStep = -1;

		super.initHeader1Btn(R.string.verify_code_login, 0);
		headerTitleResId = R.string.verify_code_login;
		super.initSlidingMenu();
		setupBtnRight();
		showAgreement(false);
		// Called before the first step is entered.
		callForVerifyCode();

		goNextStep();
		setViewHideSoftInput();
		// Runs after the steps and header are set up.
		recoverSavedInstanceState(savedInstanceState);

		// 语音验证码
		if (getIntent().getIntExtra(CODE_TYPE, 0) == 1) {
			// voiceCode becomes "1" for voice and "0" otherwise; a missing extra defaults to SMS.
			voiceCode = "1";
			((TextView) findViewById(R.id.text_verify_send)).setText(R.string.btn_send_verify_voice_code);
			((TextView) findViewById(R.id.text_verify_unsend)).setText(R.string.btn_send_verify_voice_code);
		} else {
			voiceCode = "0";
		}
	}

	@Override
	protected void goNextStep() {
		super.goNextStep();
		// 进入设置密码这一步时已经登录成功
		if (currentStep == 1) {
			// The result is set on entering step 1, so the caller sees success even if the user
			// leaves without setting a password.
			setResult(Activity.RESULT_OK);
		}
	}

	@Override
	protected void goPrevStep() {
		super.goPrevStep();
		// Returning to step 0 puts back the login title.
		if (currentStep == 0) {
			super.initHeader1Btn(R.string.verify_code_login, 0);
		}
	}

	@Override
	protected void setHeaderBtn() {
		// Always uses the set-password title when the base class asks for the header.
		initHeader1Btn(R.string.vip_setup_password, 0);
	}
}

/*
 * Runs a two-step password reset on top of VipStepsActivity: the phone-verify view is step 0 and
 * the reset-password view is step 1, each with its own button. The SMS fields tell the base class
 * which flow this is. onCreate then attaches checkVerifyCodeListener, sendSmsListener and
 * resetPasswordListener, sets currentStep to -1 and calls goNextStep to show the first step. One
 * text watcher on the phone and code fields keeps the verify button usable only while both inputs
 * pass their checks.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

/**
 * 找回密码: 先验证手机号, 再设置新密码。
 * 成功时以RESULT_OK返回, data中带有手机号(PHONE_NUM)和新密码(password), 调用方可以直接用它登录。
 */
public class VipForgetPasswordActivity extends VipStepsActivity {

	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, VipForgetPasswordActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate, so they already hold this flow's values while
		// the base class's onCreate runs.
		smsProcess = "resetpwd";
		smsStep = "start";
		smsType = SmsType.RESET.ordinal();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();
		verifyHot = application.getVerifyHot();

		// Index i of stepViewIds pairs with index i of stepButtonIds: 0 is phone verification and
		// 1 is setting the new password.
		stepViewIds = new int[2];
		stepViewIds[0] = R.id.vip_register_manager_phone_verify;
		stepViewIds[1] = R.id.vip_reset_password_manager;
		ViewUtils.formatPhoneNum((EditText) findViewById(R.id.phone_num_new));
		inputChangeListen();

		stepButtonIds = new int[2];
		stepButtonIds[0] = R.id.btn_phone_verify;
		((Button) findViewById(stepButtonIds[0])).setOnClickListener(checkVerifyCodeListener);
		findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_finish;
		((Button) findViewById(stepButtonIds[1])).setOnClickListener(resetPasswordListener);

		// -1 is the position before the first step, and goNextStep below moves on from it.
		currentStep = -1;

		super.initHeader1Btn(R.string.forget_password, 0);
		headerTitleResId = R.string.forget_password;
		super.initSlidingMenu();
		setupBtnRight();
		showAgreement(false);
		callForVerifyCode();

		goNextStep();
		setViewHideSoftInput();
		// Saved state is restored last, after every view, listener and step has been set up.
		recoverSavedInstanceState(savedInstanceState);
	}

	@Override
	protected void goPrevStep() {
		super.goPrevStep();
		// Going back to step 0 puts the forget-password title back, replacing the set-password
		// title that setHeaderBtn shows for the later step.
		if (currentStep == 0) {
			super.initHeader1Btn(R.string.forget_password, 0);
		}
	}

	@Override
	protected void setHeaderBtn() {
		initHeader1Btn(R.string.vip_setup_password, 0);
	}

	// 手机号和验证码都合法时, 验证按钮才可点击
	private void inputChangeListen() {
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields are read fresh after any edit to either one, so this single watcher
				// serves both fields.
				updateVerifyButtons(findViewById(R.id.lay_verify_send), findViewById(R.id.lay_verify_unsend),
						findViewById(R.id.btn_phone_verify), findViewById(R.id.btn_phone_verify_unclickable),
						((EditText) findViewById(R.id.phone_num_new)).getText().toString(),
						((EditText) findViewById(R.id.input_verify_code)).getText().toString());
			}
		};
		((EditText) findViewById(R.id.phone_num_new)).addTextChangedListener(watcher);
		((EditText) findViewById(R.id.input_verify_code)).addTextChangedListener(watcher);
	}

	/**
	 * 根据输入的手机号和验证码切换"发送验证码"和"验证"按钮的状态, 供找回密码和验证码登录共用。
	 */
	static void updateVerifyButtons(View send, View unsend, View verify, View verifyUnclickable, String phoneText,
			String verifyCode) {
		boolean isPhone = StringUtils.isMobileNumber(ViewUtils.revertPhoneNum(phoneText));
		send.setVisibility(isPhone ? View.VISIBLE : View.GONE);
		unsend.setVisibility(isPhone ? View.GONE : View.VISIBLE);
		// Verify needs a valid phone as well as a valid code, so a good code with a bad phone
		// still shows the unclickable button. Each pair of views is toggled so that exactly one
		// view of the pair is visible.
		boolean canVerify = isPhone && StringUtils.isVerifyCode(verifyCode);
		verify.setVisibility(canVerify ? View.VISIBLE : View.GONE);
		verifyUnclickable.setVisibility(canVerify ? View.GONE : View.VISIBLE);
	}
}

/*
 * Collects a nickname and password to finish binding a phone number after a social login, then
 * hands off to profile editing. startForResult packs the target id, phone number, verification
 * code and user into the intent, and onCreate reads them back. findView must run before init,
 * because init attaches listeners to the views that findView looks up. Clicking next validates the
 * input, disables the button and calls doMemberBind. Its callback either opens
 * VipEditUserInfoActivity or re-enables the button and shows an error. When that editor returns
 * RESULT_OK, this screen passes RESULT_OK to its caller and closes.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DataStatistics.TraceActionCommiterBuilder;
import com.dormevio.zhiyue.android.utils.StatisticalUtil;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.slidingmenu.lib.SlidingMenu;

/**
 * SNSLogin绑定手机号注册
 */
public class VipSnsLoginBindPhonePasswordActivity extends FrameActivity {
	/**
	 * Intent extra keys shared by startForResult and onCreate; both sides must use the same
	 * constant for each value or onCreate reads null.
	 */
	static final String VERIFY_CODE = "VERIFY_CODE";
	static final String TARGET_ID = "TARGET_ID";
	static final String PHONE_NUM = "PHONE_NUM";
	static final String USER = "user";
	ZhiyueApplication application;
	/**
	 * Deserialized from the USER extra and may be null, in which case the nickname field is not
	 * prefilled and null is passed on to VipEditUserInfoActivity.
	 */
	private User user;
	String verifyCode;
	String targetId;
	String phoneNum;
	private Button btnNext;
	private AutoHideSoftInputEditView etNickname;
	private TextView tvNickname;
	private ImageView ivPwVisible;
	/**
	 * Tracks whether etPw shows plain text. It starts false, so the first tap switches to the
	 * visible variation.
	 */
	private boolean isPwVisible = false;
	private AutoHideSoftInputEditView etPw;
	/**
	 * Lets onActivityResult recognise the return from VipEditUserInfoActivity; success there
	 * closes this screen as well.
	 */
	private static final int REQUESTCODE_EDIT_USER_INFO = 1;

	public static void startForResult(Activity activity, String targetId,
			String phoneNum, String verifyCode, User user, int requestCode) {
		Intent intent = new Intent(activity,
				VipSnsLoginBindPhonePasswordActivity.class);
		intent.putExtra(TARGET_ID, targetId);
		intent.putExtra(PHONE_NUM, phoneNum);
		intent.putExtra(VERIFY_CODE, verifyCode);
		intent.putExtra(USER, user);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_sns_login_bind_phone_password);
		super.initSlidingMenu();
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		application = (ZhiyueApplication) getApplication();

		// All four extras are read before findView and init, because init uses user and
		// doMemberBind later sends the other three values.
		user = (User) getIntent().getSerializableExtra(USER);
		targetId = getIntent().getStringExtra(TARGET_ID);
		phoneNum = getIntent().getStringExtra(PHONE_NUM);
		verifyCode = getIntent().getStringExtra(VERIFY_CODE);
		findView();
		init();

	}

	private void setPwVisible() {
		ivPwVisible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Swaps the icon and the input variation together. The flag is flipped only after
				// the switch, so on the next tap it describes the mode that was just applied.
				if (isPwVisible) {
					ivPwVisible.setImageResource(R.drawable.icon_pw_invisible);
					etPw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					ivPwVisible.setImageResource(R.drawable.icon_pw_visible);
					etPw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				isPwVisible = !isPwVisible;
				// 使光标仍然置于最后
				etPw.setSelection(etPw.getText().toString().length());
			}
		});
	}

	private void findView() {
		etNickname = (AutoHideSoftInputEditView) findViewById(R.id.et_vslbpp_nickname);
		tvNickname = (TextView) findViewById(R.id.tv_vslbpp_nickname_num);
		btnNext = (Button) findViewById(R.id.btn_vslbpp_next);
		ivPwVisible = (ImageView) findViewById(R.id.iv_vslbpp_visible);
		etPw = (AutoHideSoftInputEditView) findViewById(R.id.input_reset_password);
	}

	private void init() {
		setPwVisible();
		setHeaderTitle(R.string.vip_input_password);
		ViewUtils.addTextCountUpdater(etNickname, tvNickname, 20, getActivity());
		// Prefills the nickname from the social-login user so it only has to be confirmed or
		// edited.
		if (user != null){
			etNickname.setText(user.getName());
		}

		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) findViewById(R.id.text_reset_password_hint))
						.setVisibility(View.INVISIBLE);
				// Reads the same view as etPw, found again by its id.
				String password1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password))
						.getText().toString();
				String nickname = etNickname.getText().toString();
				// Checks run in a fixed order: blank nickname, special characters, fewer than two
				// characters, then blank password. Only the first failure is shown. For example,
				// nickname "a" with any password passes the first two checks and stops at the
				// length rule.
				if (StringUtils.isBlank(nickname)) {
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setText("昵称不能为空");
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setVisibility(View.VISIBLE);
					// Each rejected input is logged as a SETPASSWD registration step with the
					// user-operation error code, and no request is sent.
					StatisticalUtil
							.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(
											TraceActionCommiterBuilder.RegActionType.SETPASSWD,
											"",
											TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				} else if (!StringUtils.isBlank(nickname)&&StringUtils.isConSpeCharacters(nickname)){
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setText("昵称不可含有特殊字符");
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setVisibility(View.VISIBLE);
					StatisticalUtil
							.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(
											TraceActionCommiterBuilder.RegActionType.SETPASSWD,
											"",
											TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				} else if(nickname != null && nickname.length() < 2){
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setText("昵称不能少于两个字符");
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setVisibility(View.VISIBLE);
					StatisticalUtil
							.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(
											TraceActionCommiterBuilder.RegActionType.SETPASSWD,
											"",
											TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				} else if (StringUtils.isBlank(password1)) {
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setText(R.string.error_password_null);
					((TextView) findViewById(R.id.text_reset_password_hint))
							.setVisibility(View.VISIBLE);
					StatisticalUtil
							.traceActionCommit(TraceActionCommiterBuilder
									.buildRegActionStamp(
											TraceActionCommiterBuilder.RegActionType.SETPASSWD,
											"",
											TraceActionCommiterBuilder.ERROR_CODE_USER_OPERATION));
				}
				 else {
					// The button stays disabled until a failure re-enables it, so repeated taps
					// cannot start a second bind. On success it stays disabled while the profile
					// editor is open.
					btnNext.setClickable(false);
					doMemberBind(nickname, password1);
				}
			}
		});

	}

	private void doMemberBind(String nickname, String password1) {
		// Sends the phone, verification code and target id taken from the intent, together with
		// both navigation flags read from the application.
		new MemberAsyncTask(application.getZhiyueModel()).memberBind(
				phoneNum, nickname, password1, verifyCode, targetId,
				application.isNav(),
				application.isFixNav(), new MemberAsyncTask.Callback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception e,
							ActionMessage actionMeesage) {
						findViewById(R.id.header_progress).setVisibility(
								View.INVISIBLE);
						String message = null;
						// Success needs no exception, a non-null reply and code 0. Otherwise the
						// server's message is shown if it is not blank, and error_unknown is shown
						// if it is.
						if (e == null && actionMeesage != null
								&& actionMeesage.getCode() == 0) {
							VipEditUserInfoActivity.start(
									VipSnsLoginBindPhonePasswordActivity.this.getActivity(),
									user, REQUESTCODE_EDIT_USER_INFO);
						} else {
							if (actionMeesage != null
									&& StringUtils
											.isNotBlank(actionMeesage
													.getMessage()))
								message = actionMeesage.getMessage();
							else
								message = getString(R.string.error_unknown);
							btnNext.setClickable(true);
							notice(message);
						}
						// Runs after both branches and records the server code as text, such as
						// "0" on success, or ERROR_CODE_UNKNOWN when no message came back.
						StatisticalUtil.traceActionCommit(TraceActionCommiterBuilder.buildRegActionStamp(TraceActionCommiterBuilder.RegActionType.SETPASSWD, "", actionMeesage!=null?actionMeesage.getCode() + "":TraceActionCommiterBuilder.ERROR_CODE_UNKNOWN));
					
					}

					// Handles an AppStartup reply the same way, with success meaning getResult()
					// equals 0. Unlike the other overload, it records no trace.
					@Override
					public void handle(Exception e, AppStartup result) {
						findViewById(R.id.header_progress).setVisibility(
								View.INVISIBLE);
						String message = null;
						if (e == null && result != null
								&& result.getResult() == 0) {
							VipEditUserInfoActivity.start(
									VipSnsLoginBindPhonePasswordActivity.this.getActivity(),
									user, REQUESTCODE_EDIT_USER_INFO);
						} else {
							if (result != null
									&& StringUtils.isNotBlank(result
											.getMessage()))
								message = result.getMessage();
							else
								message = getString(R.string.error_unknown);
							btnNext.setClickable(true);
							notice(message);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_EDIT_USER_INFO
				&& resultCode == Activity.RESULT_OK) {
			// Forwards success to whoever started this screen, so the whole bind flow ends at once
			// when profile editing completes.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}

/*
 * Runs a two-step phone registration on top of VipStepsActivity. Step 0 checks the phone number
 * and SMS code, and step 1 takes a password and an optional avatar and then creates the member.
 * Text watchers switch each action between a clickable view and a look-alike unclickable twin by
 * visibility. Creation takes one of two paths. The confirm path finishes with RESULT_OK straight
 * away. The create path opens VipEditUserInfoActivity and finishes with RESULT_OK only when that
 * screen returns RESULT_OK.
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
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.TreeMap;

public class VipRegisterActivity extends VipStepsActivity implements FrameActivity.FrameHeader1btn {

	private boolean isPwVisible = false;

	private ImageView ivPwVisible;
    PictureDialogController pictureDialogController;
    /**
     * Filled by the picture dialog; the path of its first element becomes the header sent at
     * creation.
     */
    ArrayList<ImageDraftImpl> avatar;
	Boolean isPhoneNum;
	Boolean isVerifyCode;

	/**
	 * Request code for the profile-edit screen opened after a successful create; onActivityResult
	 * matches on it.
	 */
	private static final int REQUESTCODE_VIP_EDIT_DETAIL = 1;

	/**
	 * The caller receives RESULT_OK only after registration completes, either through the confirm
	 * path or after profile editing.
	 */
	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, VipRegisterActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SMS fields are assigned before super.onCreate so they are already set while the base
		// class's onCreate runs.
		smsProcess = "register";
		smsStep = "start";
		smsType = SmsType.REGISTE.ordinal();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_steps);
		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();

		verifyHot = application.getVerifyHot();

		// Index i in stepViewIds and stepButtonIds describes the same step: 0 is phone
		// verification and 1 is password/detail entry.
		stepViewIds = new int[2];
		stepViewIds[0] = R.id.vip_register_manager_phone_verify;
		stepViewIds[1] = R.id.vip_register_manager_detail;
		step1InputChangeListen();
		step2InputChangeListen();

		stepButtonIds = new int[2];
		stepButtonIds[0] = R.id.btn_phone_verify;
		((Button) findViewById(stepButtonIds[0])).setOnClickListener(checkVerifyCodeListener);
		findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_create_detail;
		((Button) findViewById(stepButtonIds[1])).setOnClickListener(createDetailListener);

		// Starts with no step shown; the goNextStep call below is what brings up the first step.
		currentStep = -1;

		super.initHeader1Btn(R.string.register, 0);
		headerTitleResId = R.string.register;

		super.initSlidingMenu();
		setupBtnRight();
		ivPwVisible = (ImageView) findViewById(R.id.iv_vrd_visible);
		showAgreement(true);

		callForVerifyCode();

		goNextStep();
		setViewHideSoftInput();
		// Runs last, after the listeners and the first step are in place.
		recoverSavedInstanceState(savedInstanceState);
	}

	@Override
	protected void goPrevStep() {
		super.goPrevStep();

		// Back on the first step the title is reset to register, because setHeaderBtn switched it
		// to the password title.
		if (currentStep == 0) {
			super.initHeader1Btn(R.string.register, 0);
		}
	}

	@Override
	protected void setHeaderBtn() {
		initHeader1Btn(R.string.vip_setup_password, 0);
	}

	View.OnClickListener changeAvatarLister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
            // A fresh empty list on each open discards an earlier pick; the same list is handed to
            // the dialog, which fills it.
            avatar = new ArrayList<ImageDraftImpl>(0);
            pictureDialogController = new PictureDialogController(getActivity(), application.getSystemManager(), 1, 2);
            PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(getActivity(),
                    pictureDialogController);
            pictureDialogBuilder.show(false, 1, avatar);
			NBSEventTraceEngine.onClickEventExit();
		}
		};
	View.OnClickListener createDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			String create_password = ((AutoHideSoftInputEditView) findViewById(R.id.input_create_password)).getText()
					.toString();
			if (StringUtils.isBlank(create_password)) {
				notice(R.string.error_password_null);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			// The step index is captured so the callback re-enables the same button even if
			// currentStep changes meanwhile; disabling the button blocks a second submit while the
			// request runs.
			final int btnStep = currentStep;
			((Button) findViewById(stepButtonIds[btnStep])).setClickable(false);
			
			// Stays empty when no avatar was chosen or the first entry is null.
			String header = "";
			if(null != avatar && avatar.size() > 0 && null != avatar.get(0))
			{
				header = avatar.get(0).getPath();
			}
			doMemberCreate(null, create_password, header, btnStep);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private void step1InputChangeListen() {
		((EditText) findViewById(R.id.phone_num_new)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Turns the displayed text back into a phone number before it is validated.
				String phoneNum = ViewUtils.revertPhoneNum(s.toString());
				// The verify button is enabled only when both the phone and the code are valid.
				// Both watchers check both fields, so typing order does not matter. Example: a
				// valid code entered first and a valid phone second is enabled by this watcher.
				if (StringUtils.isMobileNumber(phoneNum)) {
					findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
					findViewById(R.id.lay_verify_unsend).setVisibility(View.GONE);

					String verifyTxt = ((EditText) findViewById(R.id.input_verify_code)).getText().toString();
					if (StringUtils.isVerifyCode(verifyTxt)) {
						findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
					} else {
						findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
						findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
					}
				} else {
					findViewById(R.id.lay_verify_send).setVisibility(View.GONE);
					findViewById(R.id.lay_verify_unsend).setVisibility(View.VISIBLE);

					findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
					findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
				}
			}
		});

		((EditText) findViewById(R.id.input_verify_code)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				if (StringUtils.isVerifyCode(s.toString())) {
					String phoneNum = ViewUtils
							.revertPhoneNum(((EditText) findViewById(R.id.phone_num_new)).getText().toString());
					if (StringUtils.isMobileNumber(phoneNum)) {
						findViewById(R.id.btn_phone_verify).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.GONE);
					} else {
						findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
						findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
					}
				} else {
					findViewById(R.id.btn_phone_verify).setVisibility(View.GONE);
					findViewById(R.id.btn_phone_verify_unclickable).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 密码为非空时可点击进行下一步
	 */
	private void inputIsNotEmpty(String create_password) {

		// A password of only whitespace counts as blank and keeps the unclickable twin showing.
		if (StringUtils.isNotBlank(create_password)) {
			findViewById(R.id.btn_create_detail_unclickable).setVisibility(View.GONE);
			findViewById(R.id.btn_create_detail).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_create_detail_unclickable).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_create_detail).setVisibility(View.GONE);
		}
	}

	private void step2InputChangeListen() {
		((EditText) findViewById(R.id.input_create_password)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String create_password = ((EditText) findViewById(R.id.input_create_password)).getText().toString();
				inputIsNotEmpty(create_password);
			}
		});

	}

	// 资料编辑完成后结束注册并返回成功结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any other result, such as a cancelled profile edit, leaves the user on this screen.
		if (requestCode == REQUESTCODE_VIP_EDIT_DETAIL && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void doMemberCreate(final String nickName, final String password1, final String header, final int btnStep) {
		// If an uploaded-message verification succeeded and left a code, memberConfirm is used
		// with that code. Otherwise memberCreate is sent the phone and code stored in contextDatas
		// under PHONE_NUM and VERIFY_CODE.
		if (uploadMessageState == UploadMessageState.SUCCESS && StringUtils.isNotBlank(upLoadMessageCode)) {
			task.memberConfirm(nickName, password1, upLoadMessageCode, header, application.isNav(),application.isFixNav(),
					new GenericAsyncTask.Callback<AppStartup>() {

						@Override
						public void onBegin() {
						}

						@Override
						public void handle(Exception ex, AppStartup result, int count) {
							// Failure means an exception, a null result or a non-zero result code.
							// The server message is shown when it is non-blank, and the generic
							// unknown-error string otherwise.
							if (ex != null || result == null || result.getResult() != 0) {
								String errMsg = result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
										: getString(R.string.error_unknown);
								((Button) findViewById(stepButtonIds[btnStep])).setClickable(true);
								notice(errMsg);
							} else {
								if (application.getNewMessageChecker() != null) {
									application.getNewMessageChecker().onAppCountChange();
								}

								application.onUserChanged();
								// The confirm path ends registration here without the profile-edit
								// step.
								getActivity().setResult(RESULT_OK);
								finish();
							}
						}
					});
		} else {
			task.memberCreate(contextDatas.get("PHONE_NUM"), nickName, password1,
					contextDatas.get("VERIFY_CODE"), header, application.isNav(),application.isFixNav(),
					new MemberAsyncTask.Callback() {
						@Override
						public void onBegin() {
							// The header progress indicator is shown only on the create path.
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						}

						@Override
						public void handle(Exception ex, ActionMessage actionMessage) {
						}

						@Override
						public void handle(Exception ex, AppStartup result) {
							((Button) findViewById(stepButtonIds[btnStep])).setClickable(true);
							findViewById(R.id.header_progress).setVisibility(View.GONE);

							if (ex != null || result == null || result.getResult() != 0) {
								String errMsg = result != null && StringUtils.isNotBlank(result.getMessage()) ? result.getMessage()
										: getString(R.string.error_unknown);
								notice(errMsg);
							} else {
								if (application.getNewMessageChecker() != null) {
									application.getNewMessageChecker().onAppCountChange();
								}
								application.onUserChanged();
								// After creation the activity stays open until the profile screen
								// returns to onActivityResult.
								VipEditUserInfoActivity.start(getActivity(), REQUESTCODE_VIP_EDIT_DETAIL);
							}
						}
					});
		}
	}

}

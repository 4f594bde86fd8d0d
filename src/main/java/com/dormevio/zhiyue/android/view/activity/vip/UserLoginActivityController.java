/*
 * Drives the login screen. onCreate sets the header and the optional sliding menu, builds the
 * username and password login view and the forgot-password link, and pre-fills the username from a
 * PHONE_NUM extra. When the application runs the VIP system, a VipLoginViewController performs the
 * login and reports success back here. onSuccess clears the password, clears model data for the
 * previous user id, marks the login as successful and calls loginSuccessCallback, which finishes
 * the activity by default. finish() then reports RESULT_CODE_LOGIN or RESULT_CODE_UNLOGIN based on
 * that flag.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.slidingmenu.lib.SlidingMenu;

/**
 * ref UserLoginFragment需要修改请对比着一起修改
 */
public class UserLoginActivityController extends ActivityController {

	public static final int RESULT_CODE_LOGIN = 1;
	public static final int RESULT_CODE_UNLOGIN = 2;

	private ZhiyueApplication application;
	private View loadingField;
	private SlidingMenu menu;
	private VipLoginViewController vipVipLoginViewContrller;
	private int ACTIVITY_REQUESTCODE_FORGET_PASSWORD = 101;
	/**
	 * Set only by onSuccess, and finish() turns it into the activity result.
	 */
	private boolean successLogin = false;

	public UserLoginActivityController(Activity activity) {
		super(activity, null);
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object fragmentArguments) {
		super.onCreate(savedInstanceState, fragmentArguments);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.login);

		if (isNeedSlideMenu())
			menu = new MenuSetter(getActivity()).initSlidingMenu();

		if (!isNeedFinish())
			findViewById(R.id.btn_header_left).setVisibility(View.INVISIBLE);

		loadingField = ViewUtils.getLoadingField(getActivity(), "登录中...");
		VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(
				(AutoHideSoftInputEditView) findViewById(R.id.username),
				(AutoHideSoftInputEditView) findViewById(R.id.password),
				(Button) findViewById(R.id.btn_login),
				(ImageView) findViewById(R.id.iv_ful_visible),
				(TextView) findViewById(R.id.hint_msg), loadingField);
		application = (ZhiyueApplication) getApplication();
		// Without the VIP system no login controller is created, so nothing here triggers
		// onSuccess and the result stays RESULT_CODE_UNLOGIN.
		if (application.isVipSystem()) {
			vipVipLoginViewContrller = new VipLoginViewController(activity, loginView, application);
			vipVipLoginViewContrller.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {
						@Override
						public void onSuccess() {
							UserLoginActivityController.this.onSuccess();
						}
					});
		}
		((TextView) findViewById(R.id.clickable_text_forget_password))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						Intent intent = new Intent(getActivity(),
								VipForgetPasswordActivity.class);
						getActivity()
								.startActivityForResult(
										intent,
										ACTIVITY_REQUESTCODE_FORGET_PASSWORD);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
		
		// fragmentArguments must be an Intent. Another type throws ClassCastException, and null
		// throws NullPointerException on getStringExtra.
		String phoneNum = ((Intent) fragmentArguments).getStringExtra("PHONE_NUM");
		if (StringUtils.isNotBlank(phoneNum)) {
			((AutoHideSoftInputEditView) findViewById(R.id.username)).setText(phoneNum);
		}
		
		created = true;
		return true;
	}

	private void onSuccess() {
		((AutoHideSoftInputEditView) findViewById(R.id.password)).setText("");
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		ZhiyueModel model = application.getZhiyueModel();
		// The previous user id is read before anything is cleared and is then passed to
		// clearOnUserChanged.
		String oldUserId = model.getUserId();
		model.clearOnUserChanged(oldUserId);
		successLogin = true;
		if (loginSuccessCallback != null) {
			loginSuccessCallback.onSuccess();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ACTIVITY_REQUESTCODE_FORGET_PASSWORD) {
			getActivity();
		}
	}

	@Override
	public void finish() {
		// Only the result code is set here. The activity's own finish is not called by this
		// method.
		getActivity().setResult(
				successLogin ? RESULT_CODE_LOGIN : RESULT_CODE_UNLOGIN);
	}

	@Override
	public void onResume(Object fragmentArguments, boolean stopped) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

    public interface LoginSuccessCallback{
		public void onSuccess();
	}

	/**
	 * This callback is package-visible and not final, so code in this package can replace the
	 * default, which finishes the hosting activity.
	 */
	LoginSuccessCallback loginSuccessCallback = new LoginSuccessCallback() {

		@Override
		public void onSuccess() {
			getActivity().finish();
		}
	};
    
	/**
	 * Becomes true only at the very end of onCreate, and isCreated reports it.
	 */
	boolean created = false;

	@Override
	public boolean isCreated() {
		return created;
	}


}

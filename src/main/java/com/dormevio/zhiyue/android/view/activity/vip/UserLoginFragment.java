/*
 * Login form hosted in a fragment. onActivityCreated hands the form views to a
 * VipLoginViewController only when the app uses the VIP system. It also prefills the username from
 * the host intent's phone number and sends forget-password to VipForgetPasswordActivity. On
 * success the password field is cleared, model data is cleared for the user, the host gets
 * RESULT_CODE_LOGIN and finishes. When forget-password returns RESULT_OK, its phone number and
 * password are used to log in directly.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 登录表单的Fragment版本, ref UserLoginActivityController需要修改请对比着一起修改
 */
public class UserLoginFragment extends Fragment {

	/**
	 * 找回密码的请求码, 由所在的activity把结果交给onActivityResult
	 */
	int ACTIVITY_REQUESTCODE_FORGET_PASSWORD = 101;

	private View root;
	/**
	 * Stays null when the app is not a VIP system; onActivityResult checks for that.
	 */
	private VipLoginViewController vipLoginViewController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.activity_login, container, false);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) root.findViewById(R.id.header_title)).setText(R.string.login);
		root.findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);

		ZhiyueApplication application = (ZhiyueApplication) getActivity().getApplication();
		VipLoginViewController.LoginView loginView = new VipLoginViewController.LoginView(
				(AutoHideSoftInputEditView) root.findViewById(R.id.username),
				(AutoHideSoftInputEditView) root.findViewById(R.id.password),
				(Button) root.findViewById(R.id.btn_login_in_fragment),
				(ImageView) root.findViewById(R.id.iv_ful_visible),
				(TextView) root.findViewById(R.id.hint_msg), root.findViewById(R.id.header_progress));
		if (application.isVipSystem()) {
			vipLoginViewController = new VipLoginViewController(getActivity(), loginView, application);
			vipLoginViewController.setLoginSuccessCallback(new VipLoginViewController.LoginSuccessCallback() {
				@Override
				public void onSuccess() {
					// The qualified call reaches the fragment's private onSuccess, not the
					// callback's own method of the same name.
					UserLoginFragment.this.onSuccess();
				}
			});
		}
		root.findViewById(R.id.clickable_text_forget_password).setOnClickListener(new ForgetPasswordClickListener(this));

		// The username is prefilled only when the host intent carries a non-blank phone number.
		Intent intent = getActivity().getIntent();
		String phoneNum = intent != null ? intent.getStringExtra(VipStepsActivity.PHONE_NUM) : null;
		if (StringUtils.isNotBlank(phoneNum)) {
			((AutoHideSoftInputEditView) root.findViewById(R.id.username)).setText(phoneNum);
		}
	}

	private void onSuccess() {
		((AutoHideSoftInputEditView) root.findViewById(R.id.password)).setText("");
		ZhiyueModel model = ((ZhiyueApplication) getActivity().getApplication()).getZhiyueModel();
		// Called after login, with the user id that is now current.
		model.clearOnUserChanged(model.getUserId());
		// The host receives RESULT_CODE_LOGIN, not RESULT_OK.
		getActivity().setResult(UserLoginActivityController.RESULT_CODE_LOGIN);
		getActivity().finish();
	}

	/**
	 * 找回密码成功后用新密码直接登录
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs the matching request code, success, data and a controller; without a controller
		// there is no way to log in.
		if (requestCode == ACTIVITY_REQUESTCODE_FORGET_PASSWORD && resultCode == Activity.RESULT_OK
				&& data != null && vipLoginViewController != null) {
			vipLoginViewController.login(data.getStringExtra(VipStepsActivity.PHONE_NUM),
					data.getStringExtra(VipStepsActivity.PASSWORD));
		}
	}

	static class ForgetPasswordClickListener implements View.OnClickListener {

		final UserLoginFragment fragment;

		ForgetPasswordClickListener(UserLoginFragment fragment) {
			super();
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Intent intent = new Intent(fragment.getActivity(),
					VipForgetPasswordActivity.class);
			// Started from the activity, so the activity receives the result first and must
			// forward it here with request code 101.
			fragment.getActivity().startActivityForResult(intent, fragment.ACTIVITY_REQUESTCODE_FORGET_PASSWORD);
			NBSEventTraceEngine.onClickEventExit();
		}

	}
}

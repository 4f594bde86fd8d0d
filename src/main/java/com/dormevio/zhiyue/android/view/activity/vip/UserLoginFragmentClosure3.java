package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Forget-password click handler for UserLoginFragment. It starts the screen through the fragment's
 * activity using the fragment's own request code, so the result is routed to the matching handler.
 */
class UserLoginFragmentClosure3 implements View.OnClickListener {

	final UserLoginFragment fragment;

	UserLoginFragmentClosure3(UserLoginFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		Intent intent = new Intent(fragment.getActivity(),
				VipForgetPasswordActivity.class);
		fragment.getActivity().startActivityForResult(intent, fragment.ACTIVITY_REQUESTCODE_FORGET_PASSWORD);
		NBSEventTraceEngine.onClickEventExit();
	}

}

/*
 * One-step password change on VipStepsActivity. onCreate fills the base class's state with a
 * single step view and button, wires changePasswordListener, then starts at -1 and advances to
 * that only step.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

/**
 * 修改密码: 输入旧密码和两次新密码, 成功后以RESULT_OK返回。
 */
public class VipChangePasswordActivity extends VipStepsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();

		// A single step, so both arrays have length 1.
		stepViewIds = new int[1];
		stepViewIds[0] = R.id.vip_change_password_manager;
		stepButtonIds = new int[1];
		stepButtonIds[0] = R.id.btn_change_password;
		((Button) findViewById(stepButtonIds[0])).setOnClickListener(changePasswordListener);

		// -1 so goNextStep lands on step 0. Unlike the code login, no SMS fields are set.
		currentStep = -1;

		super.initHeader1Btn(R.string.change_password, 0);
		headerTitleResId = R.string.change_password;
		super.initSlidingMenu();
		setupBtnRight();

		goNextStep();
		setViewHideSoftInput();
	}
}

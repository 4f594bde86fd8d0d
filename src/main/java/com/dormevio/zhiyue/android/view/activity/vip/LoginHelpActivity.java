/*
 * Offers three ways past a login problem: reset the password, or open VerifyCodeLoginActivity in
 * one of two modes. Each choice starts another activity for a result. On success this page passes
 * its own result code back to its caller and closes.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class LoginHelpActivity extends FrameActivity implements View.OnClickListener{
	
	/**
	 * The request codes tell the two child flows apart in onActivityResult. The result codes 10
	 * and 11 are what this page returns to its caller, and they are kept distinct from RESULT_OK.
	 */
	public static final int REQUESTCODE_RESET_PASSWORD = 1;
	public static final int RESULTCODE_RESET_PASSWORD = 10;
	/** 短信验证登录 */
	public static final int REQUESTCODE_CODELOGIN = 2;
	public static final int RESULTCODE_CODELOGIN = 11;
	
	public static void startForResult(Activity activity, int requestCode){
		Intent intent = new Intent(activity, LoginHelpActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_help);
		findView();
		initTitle();
	}
	
	private void initTitle() {
		TextView textView = (TextView) findViewById(R.id.header_title);
		textView.setText("登录遇到问题");
	}

	private void findView() {
		TextView btnResetPW = (TextView) findViewById(R.id.btn_alh_reset_pw);
		TextView btnMsgLogin = (TextView) findViewById(R.id.btn_alh_msg_login);
		TextView btnVoiceLogin = (TextView) findViewById(R.id.btn_alh_voice_login);
		
		btnMsgLogin.setOnClickListener(this);
		btnResetPW.setOnClickListener(this);
		btnVoiceLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alh_reset_pw:
			VipForgetPasswordActivity.startForResult(getActivity(), REQUESTCODE_RESET_PASSWORD);
			break;
		case R.id.btn_alh_msg_login:
			// Both code-login buttons open the same activity. The second argument, 0 here and 1
			// for the voice button, picks its mode.
			VerifyCodeLoginActivity.startForResult(getActivity(), 0, REQUESTCODE_CODELOGIN);
			break;
		case R.id.btn_alh_voice_login:
			VerifyCodeLoginActivity.startForResult(getActivity(), 1, REQUESTCODE_CODELOGIN);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUESTCODE_RESET_PASSWORD && resultCode == RESULT_OK) {
			// A successful reset that carries no data leaves this page open and sets no result.
			if (data != null) {
				setResult(RESULTCODE_RESET_PASSWORD, data);
				//进入重置密码
				finish();
			}
		}else if (requestCode == REQUESTCODE_CODELOGIN && resultCode == RESULT_OK) {
			// A successful code login returns only the result code, with no data.
			setResult(RESULTCODE_CODELOGIN);
			//如果短信验证登录成功，关闭这个提示界面
			finish();
		}
	}

}

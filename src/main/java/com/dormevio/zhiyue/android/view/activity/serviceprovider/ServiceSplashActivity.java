/*
 * Shows a splash layout, then opens ServiceProviderActivity and closes itself after SPLASH_MILLIS.
 * A missing or anonymous user is sent to login first. Only a successful login sets RESULT_OK; any
 * other login result closes the page, and an already logged-in user leaves the result unset.
 */
package com.dormevio.zhiyue.android.view.activity.serviceprovider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;

/**
 * 进入周边服务前的启动页: 未登录时先登录(登录成功以RESULT_OK告诉调用方), 然后进入服务中心。
 */
public class ServiceSplashActivity extends ZhiyueActivity {

	static final int REQUEST_LOGIN = 1;
	/** 启动页停留的时间 */
	static final long SPLASH_MILLIS = 1000;

	/**
	 * Created with the activity on the main thread, so gotoService runs there after the delay.
	 */
	final Handler handler = new Handler();
	final Runnable gotoService = new Runnable() {
		@Override
		public void run() {
			ServiceProviderActivity.start(getActivity());
			finish();
		}
	};

	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ServiceSplashActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_splash);

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		if (user == null || user.isAnonymous()) {
			VipLoginActivity.startForResult(getActivity(), REQUEST_LOGIN);
		} else {
			handler.postDelayed(gotoService, SPLASH_MILLIS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN) {
			// RESULT_OK is set before the delayed finish so the caller learns that a login
			// happened.
			if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
				setResult(Activity.RESULT_OK);
				handler.postDelayed(gotoService, SPLASH_MILLIS);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a pending gotoService, so leaving within the 1000 ms does not still open the
		// service page.
		handler.removeCallbacks(gotoService);
		super.onDestroy();
	}
}

package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Signs out: the model takes the signed-out startup from the reply and drops the token, and the
 * data kept for the user who left is cleared.
 */
public class VipLogout extends Login {

	public VipLogout(Context context) {
		// The application context must be the ZhiyueApplication, or this cast throws.
		super((ZhiyueApplication) context.getApplicationContext());
	}

	@Override
	protected AppStartup query() throws Exception {
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		AppStartup appStartup = zhiyueModel.logout(SplashInitTask.STARTUP_PARTS, application.isNav(),
				application.isFixNav());
		// This runs only after logout returned; if logout throws, nothing is cleared. The user id
		// is read from the model after logout.
		zhiyueModel.clearOnUserChanged(zhiyueModel.getUserId());
		return appStartup;
	}
}

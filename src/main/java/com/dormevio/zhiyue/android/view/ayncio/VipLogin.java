package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

/**
 * Signs in with user name (or phone) and password. The reply's auth is 0 on success; the model
 * takes the new user and token from it.
 */
public class VipLogin extends Login {

	final String userId;
	final String password;

	public VipLogin(ZhiyueApplication application, String userId, String password) {
		super(application);
		this.userId = userId;
		this.password = password;
	}

	@Override
	protected AppStartup query() throws Exception {
		// Asks for the same startup parts and nav flags the splash init uses, so the reply can
		// stand in for the startup.
		return application.getZhiyueModel().login(userId, password, SplashInitTask.STARTUP_PARTS,
				application.isNav(), application.isFixNav());
	}
}

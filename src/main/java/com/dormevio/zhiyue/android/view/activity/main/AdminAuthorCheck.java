package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;

/**
 * Whether the signed-in user may publish as an administrator.
 */
public class AdminAuthorCheck {

	public static boolean isValid(ZhiyueModel zhiyueModel) {
		User user = zhiyueModel.getUser();
		// No user, or an anonymous one, never counts, even if flagged as an admin.
		return user != null && !user.isAnonymous() && user.isAdmin();
	}
}

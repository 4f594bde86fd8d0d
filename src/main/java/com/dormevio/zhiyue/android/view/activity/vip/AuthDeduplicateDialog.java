/*
 * Warns about a duplicated authorization, either as a plain alert with only a cancel button or as
 * a confirm dialog that also offers logout. Confirming logout shows a notice and starts a
 * VipLogout task that reports to the caller's Login.Callback.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class AuthDeduplicateDialog {

	final Activity activity;

	public AuthDeduplicateDialog(final Activity activity) {
		this.activity = activity;
	}

	/**
	 * Same as show(false): the alert without the logout option.
	 */
	public void show() {
		show(false);
	}

	public void show(boolean showLogoutButton, final Login.Callback callback) {
		final String message = activity
				.getString(R.string.auth_duplicate_alert_msg);
		final String cancel = activity
				.getString(R.string.auth_duplicate_alert_cancel);
		final String logout = activity
				.getString(R.string.auth_duplicate_alert_logout);
		final String logoutnotice = activity
				.getString(R.string.auth_duplicate_alert_logout_notice);
		if (showLogoutButton) {
			CuttDialog.createConfirmDialog(activity,
					activity.getLayoutInflater(), message, "", logout, cancel,
					false, new CuttDialog.ConfirmCallback() {

						@Override
						public void onClick(View source) {

							// The notice appears at once, before the logout task runs.
							Notice.notice(activity, logoutnotice);

							VipLogout apiTask = new VipLogout(activity);
							// The callback is null when this is reached through show(boolean).
							apiTask.setCallback(callback);
							apiTask.execute();
						}
					}, null);
		} else {
			CuttDialog.createAlertDialog(activity,
					activity.getLayoutInflater(), message, "", cancel, false,
					true, null);
		}
	}

	public void show(boolean showLogoutButton) {
		show(showLogoutButton, null);
	}

}

/*
 * Runs an app version check through VersionChecker and reacts to the result, either interactively
 * or silently in the background. A manual check shows a progress dialog and then one of three
 * dialogs: no update, error, or a new-version prompt that is optional or forced depending on
 * minVer. An automatic check runs only while UserSettings says a check is needed, downloads only
 * on Wi‑Fi, and records whether a later check is still needed. Every download path ends in
 * startDownload, which hands the URL and flags to AppUpdater together with the stored
 * downloadPath.
 */
package com.dormevio.zhiyue.android.view.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.update.AppUpdater;
import com.dormevio.zhiyue.android.update.VersionChecker;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class UpdateController {

	final static String TAG = "UpdateController";

	final String downloadPath;
	final ZhiyueApplication application;
	final Activity activity;

	public UpdateController(ZhiyueApplication application, Activity activity,
			String downloadPath) {
		super();
		this.application = application;
		this.activity = activity;
		this.downloadPath = downloadPath;
	}

	/**
	 * isManuallyCheck takes precedence: when it is true, userSettings is neither read nor written,
	 * so a manual check never clears the pending-check flag.
	 */
	public void execute(final UserSettings userSettings,
			boolean isManuallyCheck) {

		final ZhiyueModel zhiyueModel = application.getBaseZhiyueModel();
		if (isManuallyCheck) {

			// The dialog is not cancelable, so the user waits until one of the three callbacks
			// dismisses it; each callback dismisses it before showing its own dialog.
			final ProgressDialog pb = initProgressDialog();
			pb.show();

			new VersionChecker(zhiyueModel, activity)
					.setCallback(
							new VersionChecker.Callback() {

								@Override
								public void newVersion(String minVer,
										String url, String version, String desc) {
									Log.d(TAG, "get new version, url = " + url
											+ ", desc = " + desc);
									pb.dismiss();
									showNoticeDialog(minVer, url, version, desc);
								}

								@Override
								public void noNewVersion() {
									pb.dismiss();
									createNoUpdateDialog();
								}

								@Override
								public void onError(Exception e) {
									pb.dismiss();
									createHasErrorDialog();
								}

							}).check();

		} else if (userSettings.isNeedCheckUpdate()) {
			new VersionChecker(zhiyueModel, activity)
					.setCallback(
							new VersionChecker.Callback() {

								@Override
								public void newVersion(String minVer,
										String url, String version, String desc) {
									Log.d(TAG, "get new version " + version
											+ ", url = " + url + ", desc = "
											+ desc);

									// Off Wi‑Fi the flag stays set, since this branch runs only
									// when it is set, so the check repeats next time; on Wi‑Fi the
									// flag is cleared and a background download starts, forced
									// when minVer is not blank.
									if (application
											.getSystemManager()
											.isWifiConnected()) {
										userSettings
												.setNeedCheckUpdate(false);
										startDownload(url, desc,
												true, StringUtils.isNotBlank(minVer));
									}
								}

								@Override
								public void noNewVersion() {
									Log.d(TAG, "no new version");
									userSettings
											.setNeedCheckUpdate(false);
								}

								@Override
								public void onError(Exception e) {
									// Keeping the flag set after an error lets a later automatic
									// check try again.
									Log.d(TAG, "on error");
									userSettings
											.setNeedCheckUpdate(true);
								}

							}).check();
		}

	}

	private ProgressDialog initProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getText(R.string.checking_update));
		progressDialog.setCancelable(false);
		progressDialog.setInverseBackgroundForced(false);
		return progressDialog;
	}

	/**
	 * 当不存在新版本时，显示对话框提示用户
	 */
	private void createNoUpdateDialog() {
		CuttDialog.createAlertDialog(
				activity,
				activity.getLayoutInflater(),
				activity.getString(R.string.has_no_new_version),
				activity.getString(R.string.has_no_new_version_msg),
				activity.getString(R.string.btn_ok), false, true, null);
	}

	/**
	 * 当出现错误时，显示对话框提示信息
	 */
	private void createHasErrorDialog() {
		CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
				activity.getString(R.string.has_error),
				activity.getString(R.string.has_error_msg),
				activity.getString(R.string.btn_ok), true, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						NBSEventTraceEngine.onClickEventExit();
					}
				});
	}

	/**
	 * 当出现新版本时，显示对话框提示更新, minVer不为空时说明是强制更新，newVersion为服务端新版本号
	 * 
	 * @param newVersionUrl
	 * @param newVersionDesc
	 */
	private void showNoticeDialog(String minVer, final String newVersionUrl,
			final String newVersion, final String newVersionDesc) {

		// 如果有最低版本要求，则说明必须升级，否则可以支持是否升级
		if (StringUtils.isBlank(minVer)) {
			showUpdate(newVersionUrl, newVersion, newVersionDesc);
		} else {
			showForceUpdate(minVer, newVersionUrl, newVersion, newVersionDesc);
		}

	}

	/**
	 * Declining here does not just close the dialog: the exit button finishes the activity through
	 * application.finish, while the update button starts a foreground forced download.
	 */
	private void showForceUpdate(String minVer, final String newVersionUrl,
			final String newVersion, final String newVersionDesc) {

		CuttDialog
				.createConfirmDialog(
						activity,
						activity.getLayoutInflater(),
						activity.getString(R.string.perform_update_before_download_force),
						newVersionDesc,
						activity.getString(R.string.perform_update_btn),
						activity.getString(R.string.perform_exit_btn),

						false, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ZhiyueEventTrace.updateApp(activity,
										"try update");
								startDownload(newVersionUrl,
										newVersionDesc, false, true);
								NBSEventTraceEngine.onClickEventExit();
							}
						}, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ZhiyueEventTrace.updateApp(activity, "later");
								application.finish(activity);
								NBSEventTraceEngine.onClickEventExit();
							}
						});
		return;

	}

	private void showUpdate(final String newVersionUrl, final String newVersion,
			final String newVersionDesc) {

		// The title is built inline from the server version, so newVersion "2.1" gives 检测到新版本 （版本号
		// 2.1）; the later button only records a trace event.
		CuttDialog
				.createUpdateDialog(
						activity,
						activity.getLayoutInflater(),
						"检测到新版本 （版本号 "
								+ newVersion
								+ "）",
						newVersionDesc,
						activity.getString(R.string.perform_update_btn),
						activity.getString(R.string.btn_later),
						false,
						new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ZhiyueEventTrace.updateApp(activity,
										"try update");
								// Both flags false: an update the user chose to take downloads in
								// the foreground and is not forced.
								startDownload(newVersionUrl,
										newVersionDesc, false, false);
								NBSEventTraceEngine.onClickEventExit();
							}
						}, new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View v) {
								NBSEventTraceEngine.onClickEventEnter(v, this);
								ZhiyueEventTrace.updateApp(activity, "later");
								NBSEventTraceEngine.onClickEventExit();
							}
						});
		return;

	}

	/**
	 * 开始下载新版本应用
	 */
	private void startDownload(String newVersionUrl, String newVersionDesc,
			boolean backgroundDownload, boolean forceUpdate) {
		// Flag combinations used: background with force when minVer is set, from silent Wi‑Fi
		// checks; foreground forced, from showForceUpdate; foreground optional, from showUpdate.
		AppUpdater updater = new AppUpdater(newVersionUrl, newVersionDesc,
				backgroundDownload, forceUpdate, activity);
		updater.update(downloadPath);
	}

}

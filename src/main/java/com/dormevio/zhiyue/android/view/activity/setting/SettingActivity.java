/*
 * Builds the main settings screen from a preference XML resource and binds each entry to
 * application state: auto-share, Wi-Fi prefetch, read mode, font size, cache, feedback, update
 * check, app sharing, notification settings and QR scan. bind() loads current values from
 * UserSettings into the widgets and writes changes back through change listeners, each of which
 * returns true so the widget keeps the new value. Cache size is computed on a background task, and
 * the clear-cache action is attached only once that size is known. Signed-in users get a logout
 * footer; logout asks for confirmation, runs VipLogout, and on success returns LOG_OUT_RESULT to
 * the caller and closes.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.ClearCacheTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.AboutActivity;
import com.dormevio.zhiyue.android.view.activity.CustomSeekbarPreference;
import com.dormevio.zhiyue.android.view.activity.FeedbackActivity;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.ZhiyuePreferenceActivity;
import com.dormevio.zhiyue.android.view.activity.factory.QrScanActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.Login;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;
import com.dormevio.zhiyue.android.view.update.UpdateController;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;

public class SettingActivity extends ZhiyuePreferenceActivity implements FrameActivity.FrameHeader2btn {

	private static final String LOG_TAG = SettingActivity.class.getName();

	/**
	 * Result code set after a successful logout so the launching activity can tell this screen
	 * closed because the user signed out.
	 */
	public static final int LOG_OUT_RESULT = 2;

	private AlertDialog bindsnsDialog;

	/**
	 * These three flags are handed to ShareAppController, which also receives this activity's
	 * onActivityResult calls.
	 */
	static final int BIND_SINA_FOR_SHARE_FLAG = 1;
	static final int BIND_QQ_WEIBO_FOR_SHARE_FLAG = 2;
	static final int BIND_RENREN_FOR_SHARE_FLAG = 3;

	ZhiyueApplication application;

	ShareAppController shareAppController;

	private UpdateController updateController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (ZhiyueApplication) getApplication();

		setContentView(R.layout.setting);

		// Must run before bind(), because findPreference looks keys up in this XML; a key missing
		// from it yields null and the calls in bind would throw.
		addPreferencesFromResource(R.xml.preferences);

		// Lets focusable widgets inside list rows take focus instead of the whole row.
		this.getListView().setItemsCanFocus(true);

		bind();

		ZhiyueEventTrace.goSetting(this);

		// Created after bind(), which is fine because the share listener only uses this controller
		// when clicked, after onCreate has returned.
		shareAppController = new ShareAppController(this, BIND_SINA_FOR_SHARE_FLAG, BIND_QQ_WEIBO_FOR_SHARE_FLAG,
				BIND_RENREN_FOR_SHARE_FLAG);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after super.finish() so the exit animation applies to every way of closing,
		// including the header back button and a successful logout.
		overridePendingTransition(R.anim.fade_in_with_scale, R.anim.push_down_out);
	}

	/**
	 * On error the exception is shown and the screen stays open; on success the user is told,
	 * LOG_OUT_RESULT is set and the screen closes. The AppStartup result is not used.
	 */
	Login.Callback logOutCallback = new Login.Callback() {

		@Override
		public void onResult(AppStartup result, Exception ex) {
			if (ex != null) {
				Notice.noticeException(SettingActivity.this, ex);
			} else {
				String msg = "退出登录成功";
				SettingActivity.this.notice(msg);
				setResult(LOG_OUT_RESULT);
				finish();
			}
		}

	};

	private void showBindsnsDialog() {
		// Confirm dialog whose positive action opens the SNS connection screen; no callback is
		// passed for the other button.
		CuttDialog.createConfirmDialog(this, getLayoutInflater(), getString(R.string.title_activity_setting_sns_connection),
				getString(R.string.setting_sns_connection_to_share), getString(R.string.msg_immediate),
				getString(R.string.msg_ok), false, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						SettingSNSConnectionActivity.start(SettingActivity.this);
					}

				}, null);
	}

	private void bind() {
		final CheckBoxPreference autoShareLike = (CheckBoxPreference) findPreference("sns_auto_share");
		final ListPreference readMode = (ListPreference) findPreference("network_saving");

		final CheckBoxPreference getMoreByWifi = (CheckBoxPreference) findPreference("enable_wifi_auto_download");
		final ListPreference fontSize = (ListPreference) findPreference("font_size");
		final CustomSeekbarPreference screenBrightness = (CustomSeekbarPreference) findPreference("screen_brightness");
		final PreferenceScreen feedback = (PreferenceScreen) findPreference("feedback");
		final PreferenceScreen checkUpdate = (PreferenceScreen) findPreference("check_update");
		final PreferenceScreen shareApp = (PreferenceScreen) findPreference("share_app");

		PreferenceScreen notification = (PreferenceScreen) findPreference("notification");

		screenBrightness.setActivity(this);

		final PreferenceScreen clearCache = (PreferenceScreen) findPreference("clear_cache");

		final PreferenceScreen qrscan = (PreferenceScreen) findPreference("qrscan");

		qrscan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Returns false, unlike the other click listeners, so the Preference's own click
				// handling still runs after the scanner starts.
				QrScanActivityFactory.start(getActivty(), null, qrscan.getTitle().toString());
				return false;
			}
		});

		// When article sharing is fully closed, this checkbox is neither loaded from nor written
		// to the application's auto-share setting.
		if (application.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE) {
			autoShareLike.setChecked(application.autoShare());
			autoShareLike.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					final boolean value = Boolean.parseBoolean(newValue.toString());
					application.getUserSettings().setAutoShareLike(value);
					ZhiyueEventTrace.setAutoShare(SettingActivity.this, value);
					User user = application.getZhiyueModel().getUser();

					// The dialog appears only when switching on and the user is null, anonymous,
					// or has no bound vendor; isUserAnonymous runs first, so getVendors is never
					// called on a null user.
					if ((isUserAnonymous(user) || !user.getVendors().hasBinded()) && value) {
						showBindsnsDialog();
					}
					return true;
				}
			});
		}

		getMoreByWifi.setChecked(application.getUserSettings().isGetMoreByWifi());
		getMoreByWifi.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean value = Boolean.parseBoolean(newValue.toString());
				// The setting is saved before the receiver changes: on registers NetworkReceiver
				// with the app context, off unregisters it through the Application.
				application.getUserSettings().setGetMoreByWifi(value);
				if (value) {
					Log.d(LOG_TAG, "registe network receiver");
					NetworkReceiver.register(application.getAppContext());
				} else {
					Log.d(LOG_TAG, "unregiste network receiver");
					NetworkReceiver.unresister(getApplication());
				}
				return true;
			}
		});

		// Read mode is stored as the ListPreference's string value; the second log line confirms
		// what UserSettings holds after the write.
		readMode.setValue(application.getUserSettings().getReadMode());
		readMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.i(LOG_TAG, "read mode = " + newValue);
				application.getUserSettings().setReadMode(newValue.toString());
				Log.i(LOG_TAG, "read mode = " + application.getUserSettings().getReadMode());
				return true;
			}
		});

		fontSize.setValue(application.getUserSettings().getArticleFontSize());
		fontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.i(LOG_TAG, "font size = " + newValue);
				String newFontSize = newValue.toString();

				application.getUserSettings().setArticleFontSize(newFontSize);
				Log.i(LOG_TAG, "font size = " + application.getUserSettings().getArticleFontSize());

				ZhiyueEventTrace.setFontSize(SettingActivity.this, newFontSize);

				return true;
			}
		});

		// Placeholder summary shown until the background size query below finishes.
		clearCache.setSummary(getString(R.string.calculation_cache));
		new GenericAsyncTask<Long>() {

			@Override
			protected void query(Result result) throws Exception {
				result.result = application.getSystemManager().getAppCacheUsageSize();
			}

		}.setCallback(new GenericAsyncTask.Callback<Long>() {

			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception ex, Long result, int resultNo) {
				if (ex != null) {
					notice(getString(R.string.error_unknown) + ex.getMessage());
				} else {
					// show cache capacity
					final long cacheDirUsage = result.longValue();
					// Example: 3,145,728 bytes give 3072 K and 3 M, and since 3 > 1 the summary
					// ends in M. Exactly 1,048,576 bytes gives 1 M, which is not above 1, so it
					// shows 1024 K instead.
					final double cacheSizeK = ((double) cacheDirUsage) / 1024;
					final double cacheSizeM = cacheSizeK / 1024;
					String cache_msg = getString(R.string.current_cache);
					cache_msg += cacheSizeM > 1 ? StringUtils.parseFloat(cacheSizeM) + "M"
							: StringUtils.parseFloat(cacheSizeK) + "K";
					clearCache.setSummary(cache_msg);

					// clear cache
					clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							// The listener is attached only after a successful size query, so if
							// the query failed, clicking clear cache does nothing. The measured
							// size is passed to ClearCacheTask.
							new ClearCacheTask(SettingActivity.this, cacheDirUsage).execute();
							return true;
						}
					});
				}
			}

		}).execute();

		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
				return true;
			}
		});

		checkUpdate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// true marks the check as started by the user, which UpdateController receives as
				// its isUser argument.
				checkNewVersion(true);
				return true;
			}
		});

		shareApp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				shareAppController.shareAppInfo();
				return true;
			}
		});

		notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				NotificationSettingActivity.start(getActivty());
				return true;
			}
		});
		// Runs last so the logout footer is added after every preference is bound.
		initLogout();
	}

	private void initLogout() {
		ZhiyueModel model = ZhiyueApplication.getApplication().getZhiyueModel();
		if (null != model) {
			User user = model.getUser();
			// The footer is added only when a model exists and its user is non-null and not
			// anonymous, so anonymous users never see a logout entry.
			if (null != user && !user.isAnonymous()) {
				View view = View.inflate(this, R.layout.setting_logout_head, null);
				view.findViewById(R.id.tv_slh).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logout();
					}
				});
				getListView().addFooterView(view);
			}
		}
	}

	private void logout() {
		CuttDialog.createConfirmDialog(this, getLayoutInflater(), getString(R.string.btn_logout_ask), "",
				getString(R.string.btn_logout_confirm), true, new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View v) {
						// VipLogout runs asynchronously, and its outcome is handled by
						// logOutCallback.
						notice("退出中，请稍候...");
						VipLogout vipLogout = new VipLogout(SettingActivity.this);
						vipLogout.setCallback(logOutCallback);
						vipLogout.execute();
					}
				});
	}

	private boolean isUserAnonymous(User user) {
		return (user == null) || user.isAnonymous();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareAppController.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The controller is created lazily once and reused on later checks; if no download directory
	 * is available, nothing happens at all.
	 */
	private synchronized void checkNewVersion(boolean isUser) {
		File downloadDir = application.getSystemManager().getDownloadDir();
		if (downloadDir != null) {
			Log.d(LOG_TAG, "download dir = " + downloadDir);
			if (updateController == null) {
				updateController = new UpdateController(application, this, downloadDir.toString());
			}
			updateController.execute(application.getUserSettings(), isUser);
		}
	}

	@Override
	public void btnActionHeaderLeft(View sender) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View sender) {
		onAbout();
	}

	private void onAbout() {
		Intent intent = new Intent(this, AboutActivity.class);
		this.startActivity(intent);
	}

}

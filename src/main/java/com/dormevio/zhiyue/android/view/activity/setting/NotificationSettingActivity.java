/*
 * Shows a screen of switches that turn individual notification kinds on or off, saving each choice
 * per user in UserSettings and, for most switches, also sending it to the server through
 * UserSettingCommiter. onCreate first forces the master switch key on, both locally and remotely,
 * if it is off. It then wires a listener to each SwitchView and finally loads the stored states
 * into the switches. Six of the eight listeners go through switchMethod, which saves the flag,
 * commits it when a remote key is given, and turns the master key back on whenever another kind is
 * switched on. The in-app and 24-hour switches only write local settings, and the 24-hour one also
 * stores a timestamp so that its on state lapses after a day.
 */
package com.dormevio.zhiyue.android.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.text.TextUtils;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.UserSettingCommiter;
import com.dormevio.zhiyue.android.view.widget.SwitchView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

/**
 * 
 * @ClassName: NotificationSettingActivity
 * @Description: 通知设置
 *
 */
public class NotificationSettingActivity extends ZhiyueActivity {

	/**
	 * Keys under which each switch's state is stored in UserSettings for the current user.
	 * KEY_24HOUR_TAG is the exception: it holds a millisecond timestamp as a string, not a
	 * boolean.
	 */
	public static final String KEY_SWITCH = "switch";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_SHOCK = "shock";
	public static final String KEY_SYS = "sys";
	public static final String KEY_MSG = "msg";
	public static final String KEY_REPLY = "reply";
	public static final String KEY_NIGHT = "night";
	public static final String KEY_APP_IN = "appin";
	public static final String KEY_24HOUR = "24hour";
	public static final String KEY_24HOUR_TAG = "24hourtag";

	/**
	 * Uses a plain explicit intent with no extras, so the screen reads all of its state from the
	 * application's settings.
	 */
	public static void start(Context cnt) {
		Intent intent = new Intent(cnt, NotificationSettingActivity.class);
		cnt.startActivity(intent);
	}

	protected SlidingMenu menu;
	private ArrayList<CheckBoxPreference> preferences = new ArrayList<CheckBoxPreference>();
	UserSettings userSettings;
	ZhiyueModel zhiyueModel;
	/**
	 * Read once in onCreate; every setting read and write below is keyed by this id.
	 */
	String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_setting);
		menu = new MenuSetter(this).initSlidingMenu();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		ZhiyueApplication app = (ZhiyueApplication) this.getApplication();
		userSettings = app.getUserSettings();
		zhiyueModel = app.getZhiyueModel();
		userId = zhiyueModel.getUserId();
		boolean switchChecked = userSettings.getBoolNoticeSetting(userId, KEY_SWITCH);
		// 基础开关处理
		if (!switchChecked) {
			// Whenever the screen opens with the master key off, it is set on locally and sent to
			// the server under the "push" key, so opening this screen by itself re-enables push.
			userSettings.setNoticeSetting(userId, KEY_SWITCH, true);
			new UserSettingCommiter(zhiyueModel, "push", UserSettingCommiter.booleanValue(true)).execute();
		}
		final SwitchView switchViewSystem = (SwitchView) findViewById(R.id.sv_ns_system);
		switchViewSystem.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				// Each listener sets its own SwitchView state before saving, so the widget shows
				// the toggle; the commit keys pushT2, pushT1, pushT3 and pushND are passed
				// unchanged to UserSettingCommiter.
				switchViewSystem.setState(true);
				switchMethod(true, "pushT2", KEY_SYS);
			}

			public void toggleToOff() {
				switchViewSystem.setState(false);
				switchMethod(false, "pushT2", KEY_SYS);
			}
		});
		final SwitchView switchViewMsg = (SwitchView) findViewById(R.id.sv_ns_message);
		switchViewMsg.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchViewMsg.setState(true);
				switchMethod(true, "pushT1", KEY_MSG);
			}

			public void toggleToOff() {
				switchViewMsg.setState(false);
				switchMethod(false, "pushT1", KEY_MSG);
			}

		});
		final SwitchView switchViewReplay = (SwitchView) findViewById(R.id.sv_ns_replay);
		switchViewReplay.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchViewReplay.setState(true);
				switchMethod(true, "pushT3", KEY_REPLY);
			}

			public void toggleToOff() {
				switchViewReplay.setState(false);
				switchMethod(false, "pushT3", KEY_REPLY);
			}
		});
		final SwitchView switchViewSound = (SwitchView) findViewById(R.id.sv_ns_sound);
		switchViewSound.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchViewSound.setState(true);
				// Sound and vibration pass a null commit key, so switchMethod only stores them
				// locally, but switching them on still re-enables the master key.
				switchMethod(true, null, KEY_SOUND);
			}

			public void toggleToOff() {
				switchViewSound.setState(false);
				switchMethod(false, null, KEY_SOUND);
			}
		});
		final SwitchView switchViewVibrate = (SwitchView) findViewById(R.id.sv_ns_vibrate);
		switchViewVibrate.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchViewVibrate.setState(true);
				switchMethod(true, null, KEY_SHOCK);
			}

			public void toggleToOff() {
				switchViewVibrate.setState(false);
				switchMethod(false, null, KEY_SHOCK);
			}
		});
		final SwitchView switchViewInApp = (SwitchView) findViewById(R.id.sv_ns_app_in);
		switchViewInApp.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchViewInApp.setState(true);
				// In-app notices bypass switchMethod: they are stored locally only, and switching
				// them on leaves the master key untouched.
				userSettings.setNoticeSetting(userId, KEY_APP_IN, true);
			}

			public void toggleToOff() {
				switchViewInApp.setState(false);
				userSettings.setNoticeSetting(userId, KEY_APP_IN, false);
			}
		});
		final SwitchView switchViewNight = (SwitchView) findViewById(R.id.sv_ns_app_night);
		switchViewNight.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchViewNight.setState(true);
				switchMethod(true, "pushND", KEY_NIGHT);
			}

			public void toggleToOff() {
				switchViewNight.setState(false);
				switchMethod(false, "pushND", KEY_NIGHT);
			}
		});
		final SwitchView switchView24Hour = (SwitchView) findViewById(R.id.sv_ns_app_24hour);
		switchView24Hour.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {

			public void toggleToOn() {
				switchView24Hour.setState(true);
				userSettings.setNoticeSetting(userId, KEY_24HOUR, true);
				// Records the moment of enabling as epoch milliseconds; onCreate compares it with
				// the current time to switch the setting off after 24 hours.
				userSettings.setNoticeSettingString(userId, KEY_24HOUR_TAG, String.valueOf(System.currentTimeMillis()));
			}

			public void toggleToOff() {
				switchView24Hour.setState(false);
				userSettings.setNoticeSetting(userId, KEY_24HOUR, false);
				// An empty tag means no timestamp, so the next onCreate falls back to the stored
				// boolean without any expiry check.
				userSettings.setNoticeSettingString(userId, KEY_24HOUR_TAG, "");
			}
		});
		// 设置初始值
		switchViewSound.setState(userSettings.getBoolNoticeSetting(userId, KEY_SOUND));
		switchViewVibrate.setState(userSettings.getBoolNoticeSetting(userId, KEY_SHOCK));
		switchViewSystem.setState(userSettings.getBoolNoticeSetting(userId, KEY_SYS));
		switchViewMsg.setState(userSettings.getBoolNoticeSetting(userId, KEY_MSG));
		switchViewReplay.setState(userSettings.getBoolNoticeSetting(userId, KEY_REPLY));
		// Night and in-app reads pass explicit defaults (off and on) for users who never saved
		// them; the other reads use getBoolNoticeSetting's own default.
		switchViewNight.setState(userSettings.getBoolNoticeSetting(userId, KEY_NIGHT, false));
		switchViewInApp.setState(userSettings.getBoolNoticeSetting(userId, KEY_APP_IN, true));
		// 24小时接收
		String settingTag = userSettings.getStringNoticeSetting(userId, KEY_24HOUR_TAG);
		if (TextUtils.isEmpty(settingTag)) {
			switchView24Hour.setState(userSettings.getBoolNoticeSetting(userId, KEY_24HOUR, false));
		} else {
			// 判断时间，是否过期，重新设置关闭状态
			long currTime = System.currentTimeMillis();
			// Example: a tag of 1000 and a current time of 86,401,000 give a difference of
			// 86,400,000 ms, which equals 24*60*60*1000, so the switch goes off and both stored
			// values are reset. Long.valueOf throws NumberFormatException if the tag is not
			// numeric.
			if ((currTime - Long.valueOf(settingTag) >= 24 * 60 * 60 * 1000)) {
				switchView24Hour.setState(false);
				userSettings.setNoticeSetting(userId, KEY_24HOUR, false);
				userSettings.setNoticeSettingString(userId, KEY_24HOUR_TAG, "");
			} else {
				switchView24Hour.setState(userSettings.getBoolNoticeSetting(userId, KEY_24HOUR, false));
			}
		}

	}

	// userSettingKey : SwitchView保存在本地的id标示
	private void switchMethod(boolean state, String commitKey, String userSettingKey) {
		// The local flag is written before any remote commit. A null or blank commitKey skips the
		// server and keeps the change on this device.
		userSettings.setNoticeSetting(userId, userSettingKey, state);
		if (StringUtils.isNotBlank(commitKey)) {
			new UserSettingCommiter(zhiyueModel, commitKey, UserSettingCommiter.booleanValue(state)).execute();
		}
		if (state) {
			if (!StringUtils.equals(KEY_SWITCH, userSettingKey)) {
				// Switching on any kind other than the master key also sets the master key on
				// locally and remotely, matching the check in onCreate.
				if (!userSettings.getBoolNoticeSetting(userId, KEY_SWITCH)) {// 总开关未开
					userSettings.setNoticeSetting(userId, KEY_SWITCH, true);
					new UserSettingCommiter(zhiyueModel, "push", UserSettingCommiter.booleanValue(true)).execute();
				}
			}
		} else {
			if (StringUtils.equals(KEY_SWITCH, userSettingKey)) { // 当关闭总开关时

			}
		}
	}

}

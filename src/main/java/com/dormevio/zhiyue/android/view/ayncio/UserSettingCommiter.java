package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Sends one of the user's settings (a server key and its value) in the background; the setting
 * is already stored locally by the caller, so a failure is only logged.
 */
public class UserSettingCommiter extends AsyncTask<Void, Void, Void> {

	static final String TAG = "UserSettingCommiter";

	final ZhiyueModel zhiyueModel;
	final String key;
	final String value;

	public UserSettingCommiter(ZhiyueModel zhiyueModel, String key, String value) {
		this.zhiyueModel = zhiyueModel;
		this.key = key;
		this.value = value;
	}

	/**
	 * The server's form of a switch: "1" on, "0" off.
	 */
	public static String booleanValue(boolean value) {
		return value ? "1" : "0";
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Nothing is retried and the caller is never told.
			zhiyueModel.commitSetting(key, value);
		} catch (Exception e) {
			Log.d(TAG, "commit " + key + "=" + value + " failed: " + e.getMessage());
		}
		return null;
	}
}

/*
 * Fetches the server's app version in a background task and compares its code with this install's
 * versionCode. If a callback is set, one of its three methods then receives the outcome.
 */
package com.dormevio.zhiyue.android.update;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * 向服务器取最新版本，与本机的版本号比较
 */
public class VersionChecker {

	public interface Callback {
		/**
		 * 有新版本。minVer 为仍可使用的最低版本号，不为空时表示必须升级
		 */
		void newVersion(String minVer, String url, String version, String desc);

		void noNewVersion();

		void onError(Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final Activity activity;
	Callback callback;

	public VersionChecker(ZhiyueModel zhiyueModel, Activity activity) {
		this.zhiyueModel = zhiyueModel;
		this.activity = activity;
	}

	public VersionChecker setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	/**
	 * Returns 0 when the package cannot be found, so any positive server code then counts as
	 * newer.
	 */
	int currentVersionCode() {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public void check() {
		final int current = currentVersionCode();
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				try {
					return zhiyueModel.appVerion();
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// callback is read here, not when check() starts, so a callback set later still
				// receives the result. With no callback the result is dropped.
				if (callback == null) {
					return;
				}
				// A version counts as new only with a higher code and a download url. Example:
				// current 40 against server 41 with a url gives newVersion; server 41 without a
				// url, or a null result, gives noNewVersion.
				if (result instanceof Exception) {
					callback.onError((Exception) result);
				} else if (result instanceof AppVersion && ((AppVersion) result).getCode() > current
						&& ((AppVersion) result).getUrl() != null) {
					AppVersion v = (AppVersion) result;
					callback.newVersion(v.getMinVer(), v.getUrl(), v.getVersion(), v.getDesc());
				} else {
					callback.noNewVersion();
				}
			}
		}.execute();
	}
}

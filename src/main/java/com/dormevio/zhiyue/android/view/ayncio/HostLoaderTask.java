package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.HostQueryResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Asks the host list for the servers' current host names and switches to them once the new
 * main host answers its check address. The query address itself may have been moved by an
 * earlier startup (its setting). Any failure keeps the hosts the app was built with.
 */
public class HostLoaderTask {

	static final String TAG = "HostLoaderTask";

	final ZhiyueModel zhiyueModel;

	public HostLoaderTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void load(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connected network no task starts and the current hosts stay.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return;
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					String queryUrl = zhiyueModel.getSystemManagers().getUserSettings().getHostQueryUrl();
					// A stored query address replaces the built-in one before the query; a blank
					// setting keeps it.
					if (StringUtils.isNotBlank(queryUrl)) {
						ZhiyueUrl.hostQueryUrl = queryUrl;
					}
					HostQueryResult hosts = zhiyueModel.getHost();
					// Without a main host nothing is switched.
					if (hosts == null || StringUtils.isBlank(hosts.getHost())) {
						return null;
					}
					// The check runs only when the list names a check address. A null reply keeps
					// the old hosts; with no check address the switch goes ahead unchecked.
					if (StringUtils.isNotBlank(hosts.getHostVerify())
							&& zhiyueModel.getHostVerify(hosts.getHostVerify()) == null) {
						Log.d(TAG, "host check failed: " + hosts.getHostVerify());
						return null;
					}
					apply(hosts);
				} catch (Exception e) {
					Log.d(TAG, "host query failed: " + e.getMessage());
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Only the names the list gives replace the current ones.
	 */
	static void apply(HostQueryResult hosts) {
		// The main host is always replaced; load calls apply only after checking it is not blank.
		ZhiyueUrl.host = hosts.getHost();
		if (StringUtils.isNotBlank(hosts.getHostLog()))
			ZhiyueUrl.hostLog = hosts.getHostLog();
		if (StringUtils.isNotBlank(hosts.getImageHost()))
			ZhiyueUrl.imageHost = hosts.getImageHost();
		if (StringUtils.isNotBlank(hosts.getScoreMallApiHost()))
			ZhiyueUrl.scoreMallApiHost = hosts.getScoreMallApiHost();
		if (StringUtils.isNotBlank(hosts.getScoreMallHost()))
			ZhiyueUrl.scoreMallHost = hosts.getScoreMallHost();
		if (StringUtils.isNotBlank(hosts.getShopApiHost()))
			ZhiyueUrl.shopApiHost = hosts.getShopApiHost();
	}
}

/*
 * Keeps at most one connectivity receiver registered on the application context. On each
 * connectivity broadcast, if the app is not in use and the active network is connected Wi-Fi, it
 * fetches every column in the app's clip list from the server in a task. appInuse is shared with
 * that task, which checks it before each column and stops once it turns true.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * "Get more on Wi-Fi": while registered, a switch to Wi-Fi with the app not in use loads the first
 * page of every column into the local store, so the columns open at once and offline later.
 */
public class NetworkReceiver extends BroadcastReceiver {

	static final String TAG = "NetworkReceiver";

	static NetworkReceiver receiver;
	/**
	 * Volatile because it is written by callers and read by the task's loop on another thread.
	 */
	static volatile boolean appInuse;

	final ZhiyueModel zhiyueModel;

	NetworkReceiver(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public static void setAppInuse(boolean inuse) {
		appInuse = inuse;
	}

	public static synchronized void register(AppContext appContext) {
		if (receiver != null) {
			return;
		}
		receiver = new NetworkReceiver(appContext.getZhiyueModel());
		// Registering on the application context keeps the registration independent of any one
		// component's lifetime.
		appContext.getContext().getApplicationContext()
				.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized void unresister(Context context) {
		if (receiver == null) {
			return;
		}
		try {
			context.getApplicationContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "receiver was not registered");
		}
		receiver = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (appInuse || info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI) {
			return;
		}
		final ClipMetaList clips = zhiyueModel.getAppClips();
		if (clips == null) {
			return;
		}
		// The loads run in the task's doInBackground rather than in onReceive, which Android calls
		// on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				for (ClipMeta clip : clips) {
					if (appInuse) {
						break;
					}
					try {
						zhiyueModel.getClipManager().getNew(clip.getId(), null,
								ContentProviderTemplateMethod.ExcuteType.REMOTE, null);
					} catch (Exception e) {
						Log.d(TAG, "load column " + clip.getId() + " failed: " + e.getMessage());
					}
				}
				return null;
			}
		}.execute();
	}
}

// Stand-in for the Getui push service (com.igexin.sdk.PushManager). initialize() registers this install with the
// push service: it gets a client id (kept for the install) and the service tells the app's receiver by a broadcast
// (action ACTION_PUSH, extras action=10002 and clientid), as the real service does. Messages (action=10001,
// taskid, messageid, payload) come the same way from whoever plays the push server. Receipts sent back with
// sendFeedbackMessage are kept here.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {

	/** The broadcast the app's push receiver listens for. */
	public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";
	public static final int ACTION_GET_MSG_DATA = 10001;
	public static final int ACTION_GET_CLIENTID = 10002;

	private static final String PREFS = "igexin_push";
	private static final PushManager instance = new PushManager();

	private final List<String> feedbacks = new ArrayList<String>();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = prefs.getString("clientid", null);
		if (cid == null) {
			// The client id is made here on the device, and no push server hears of it. The real
			// SDK gets its id from the Getui service.
			cid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("clientid", cid).apply();
		}
		Intent intent = new Intent(ACTION_PUSH);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", ACTION_GET_CLIENTID);
		intent.putExtra("clientid", cid);
		context.sendBroadcast(intent);
	}

	/** The receipt for a delivered message; false when the message isn't named. */
	public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		if (taskid == null || messageid == null) {
			return false;
		}
		feedbacks.add(taskid + "/" + messageid + ":" + actionid);
		return true;
	}
}

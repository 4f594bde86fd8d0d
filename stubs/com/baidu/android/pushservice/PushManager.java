// Stand-in for the Baidu push service (com.baidu.android.pushservice.PushManager). startWork binds this install:
// it gets an app id (from the API key), a user id and a channel id (kept for the install) and the service answers
// the app's FrontiaPushMessageReceiver with a METHOD_BIND broadcast; stopWork unbinds the same way. A blank API
// key is refused with ERROR_INVALID_API_KEY. Messages come as ACTION_MESSAGE broadcasts from whoever plays the
// push server.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Random;
import java.util.UUID;

public final class PushManager {

	private static final String PREFS = "baidu_pushservice";

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent answer = answer(context, PushConstants.METHOD_BIND);
		if (apiKey == null || apiKey.trim().length() == 0) {
			answer.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_INVALID_API_KEY);
		} else {
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String userId = prefs.getString("user_id", null);
			String channelId = prefs.getString("channel_id", null);
			if (userId == null || channelId == null) {
				// This stub makes up the user and channel ids on the device and keeps them in
				// preferences. The real push service gets them from its server when it binds.
				Random random = new Random();
				userId = String.valueOf(Math.abs(random.nextLong() % 1000000000000000000L));
				channelId = String.valueOf(Math.abs(random.nextLong() % 10000000000000000L));
			}
			prefs.edit().putString("user_id", userId).putString("channel_id", channelId)
					.putString("api_key", apiKey).putBoolean("working", true).apply();
			answer.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
			answer.putExtra(PushConstants.EXTRA_APP_ID, String.valueOf(Math.abs(apiKey.hashCode())));
			answer.putExtra(PushConstants.EXTRA_USER_ID, userId);
			answer.putExtra(PushConstants.EXTRA_CHANNEL_ID, channelId);
		}
		context.sendBroadcast(answer);
	}

	public static void stopWork(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		prefs.edit().putBoolean("working", false).apply();
		Intent answer = answer(context, PushConstants.METHOD_UNBIND);
		answer.putExtra(PushConstants.EXTRA_ERROR_CODE, PushConstants.ERROR_SUCCESS);
		context.sendBroadcast(answer);
	}

	/** Lets the push server pick this install by where it is. */
	public static void enableLbs(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("lbs", true).apply();
	}

	private static Intent answer(Context context, String method) {
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, method);
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
		return intent;
	}
}

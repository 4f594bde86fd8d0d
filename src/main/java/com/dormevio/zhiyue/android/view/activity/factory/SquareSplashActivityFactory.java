/*
 * Starts the square's splash screen for one app, passing the app id under a single key that
 * getAppId reads back.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.square.SquareSplashActivity;

/**
 * Opens an app of the square through its own splash.
 */
public class SquareSplashActivityFactory {
	private static final String KEY_APP_ID = "app_id";

	public static void start(Context context, String appId) {
		Intent intent = new Intent(context, SquareSplashActivity.class);
		intent.putExtra(KEY_APP_ID, appId);
		// A non-Activity context has no task to join, so the intent needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static String getAppId(Intent intent) {
		return intent.getStringExtra(KEY_APP_ID);
	}
}

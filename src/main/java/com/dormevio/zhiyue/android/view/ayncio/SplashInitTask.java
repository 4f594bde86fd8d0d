package com.dormevio.zhiyue.android.view.ayncio;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

/**
 * The app's start: asks the server for everything a start needs (build parameters, version, user
 * and navigation, columns, style, feed, resources, counts, settings, rules, portal items, pay
 * methods and the digest) and applies it to the model. The callback's background hooks run on the
 * worker thread, before the request and after its success or failure; handle runs on the main
 * thread.
 */
public class SplashInitTask extends AsyncTask<Void, Void, SplashInitTask.Result> {

	static final String TAG = "SplashInitTask";

	/**
	 * The parts startup returns, by the names the server knows them under.
	 */
	public static final String STARTUP_PARTS = "build;version;user;navi;columns;css;feed;contrib;resources;counts;setting;score;items;pay;digest";

	/**
	 * Used only to report a failed start to the event trace.
	 */
	final Activity activity;
	final ZhiyueApplication application;
	Callback callback;

	public interface Callback {
		void doInBackgroundBeforeAppStartup();

		void doInBackgroundOnStartupSuccess();

		void doInBackgroundOnStartupFailed();

		void handle(Result result);
	}

	public static class Result {
		public AppStartup appStartup;
		public Exception e;
	}

	public SplashInitTask(Activity activity, ZhiyueApplication application) {
		this.activity = activity;
		this.application = application;
	}

	public SplashInitTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// This hook runs on the worker thread before the request, so it may block.
		if (callback != null) {
			callback.doInBackgroundBeforeAppStartup();
		}
		try {
			// Tells appStartup whether the build parameters are still missing from the model.
			boolean buildParamNull = zhiyueModel.getBuildParam() == null;
			result.appStartup = zhiyueModel.appStartup(STARTUP_PARTS, buildParamNull, application.isNav(),
					application.isFixNav());
		} catch (Exception e) {
			Log.d(TAG, "app startup failed: " + e.getMessage());
			result.e = e;
		}
		// A reply without a user is no usable start.
		boolean success = result.appStartup != null && result.appStartup.getUser() != null;
		// Recorded before the hooks run, so they and later screens see the outcome.
		application.setAppStartupSuccess(success);
		if (success) {
			// Local start data is set up only after a usable start.
			zhiyueModel.initAppStartupFetchLocal();
			if (callback != null) {
				callback.doInBackgroundOnStartupSuccess();
			}
		} else {
			// Both a thrown request and a reply without a user count as a failed start and are
			// reported.
			ZhiyueEventTrace.startException(activity, result.e == null ? "startup without user"
					: "startup failed: " + result.e.getMessage());
			if (callback != null) {
				callback.doInBackgroundOnStartupFailed();
			}
		}
		// Always returned: after a reply without a user, appStartup is set and e is null, so
		// handle must check the user, not only e.
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result);
		}
	}
}

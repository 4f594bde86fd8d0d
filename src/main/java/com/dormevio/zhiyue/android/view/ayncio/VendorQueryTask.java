package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Asks the server who the signed-in user is (with his SNS bindings) and makes the answer the
 * model's user. success() is called on the main thread once the question was answered or failed;
 * callers look at the model's user to know which.
 */
public class VendorQueryTask extends AsyncTask<Void, Void, Exception> {

	static final String TAG = "VendorQueryTask";

	final ZhiyueApplication application;
	Callback callback;

	public interface Callback {
		void success();
	}

	public VendorQueryTask(Context context) {
		// Holds the application, not the given context, so an activity passed in is not kept by
		// the task.
		this.application = (ZhiyueApplication) context.getApplicationContext();
	}

	public VendorQueryTask setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Exception doInBackground(Void... params) {
		try {
			// Always asks the server, with the app's navigation settings.
			application.getZhiyueModel().queryUser(ContentProviderTemplateMethod.ExcuteType.REMOTE,
					application.isNav(), application.isFixNav());
			return null;
		} catch (Exception e) {
			Log.d(TAG, "query user failed: " + e.getMessage());
			// Returned only to onPostExecute, which does not pass it on.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Exception e) {
		super.onPostExecute(e);
		if (callback != null) {
			callback.success();
		}
	}
}

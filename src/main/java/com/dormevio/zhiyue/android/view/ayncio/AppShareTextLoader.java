package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.utils.Log;

/**
 * Loads the app's share text (stored copy first) and hands it to the callback on the main thread;
 * null when it could not be had.
 */
public class AppShareTextLoader extends AsyncTask<Void, Void, AppShareText> {

	static final String TAG = "AppShareTextLoader";

	final ZhiyueModel zhiyueModel;
	Callback callback;

	public interface Callback {
		void handle(AppShareText appShareText);
	}

	public AppShareTextLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public AppShareTextLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected AppShareText doInBackground(Void... params) {
		try {
			// LOCAL_FIRST answers from the stored copy when there is one.
			return zhiyueModel.queryAppShareText(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		} catch (Exception e) {
			// The failure is only logged at debug level. The callback gets null and cannot tell an
			// error from missing text.
			Log.d(TAG, "share text failed: " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(AppShareText appShareText) {
		super.onPostExecute(appShareText);
		if (callback != null) {
			callback.handle(appShareText);
		}
	}
}

package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppResource;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;

/**
 * Loads the app's resources (navigation title image, headlines...) from the server, falling back
 * to the stored ones, and hands them to the callback on the main thread.
 */
public class AppResLoader extends AsyncTask<Void, Void, AppResLoader.Result> {

	final ZhiyueApplication application;
	Callback callback;

	public interface Callback {
		void handle(Exception e, AppResource appResource);
	}

	static class Result {
		AppResource appResource;
		Exception e;
	}

	public AppResLoader(ZhiyueApplication application) {
		this.application = application;
	}

	public AppResLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// REMOTE_FIRST asks the server and uses the stored resources only as a fallback. On an
			// exception appResource stays null and the callback gets the error.
			result.appResource = application.getZhiyueModel().loadAppResource(
					ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, application.getAppId());
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.appResource);
		}
	}
}

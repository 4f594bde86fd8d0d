package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;

/**
 * Base of the sign-in and sign-out tasks: the subclass talks to the server off the main thread and
 * the callback gets the startup reply, or the exception, on the main thread.
 */
public abstract class Login extends AsyncTask<Void, Void, Login.Result> {

	final ZhiyueApplication application;
	Callback callback;

	public interface Callback {
		void onResult(AppStartup result, Exception ex);
	}

	/**
	 * Only this class reads it; the callback gets its two fields as separate arguments.
	 */
	static class Result {
		AppStartup appStartup;
		Exception e;
	}

	protected Login(ZhiyueApplication application) {
		this.application = application;
	}

	public Login setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			result.appStartup = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// With no callback the sign-in still happens and its reply is dropped.
		if (callback != null) {
			callback.onResult(result.appStartup, result.e);
		}
	}

	protected abstract AppStartup query() throws Exception;
}

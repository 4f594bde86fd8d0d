package com.dormevio.zhiyue.android.view.ayncio;

import android.os.Process;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * An AsyncTask that reports to a BaseSimpleCallBack. Subclasses override doInBackground, call
 * super first (it lowers the worker's priority), and return the result that onPost then receives
 * on the main thread.
 */
public class BaseTask<T> extends AsyncTask<Void, Void, T> {

	final BaseSimpleCallBack<T> callback;

	public BaseTask(BaseSimpleCallBack<T> callback) {
		this.callback = callback;
	}

	@Override
	protected T doInBackground(Void... params) {
		// Lowers the worker so the main thread wins the CPU. This returns null, so a subclass that
		// does not override doInBackground sends null to onPost.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		return null;
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPost(result);
		}
	}
}

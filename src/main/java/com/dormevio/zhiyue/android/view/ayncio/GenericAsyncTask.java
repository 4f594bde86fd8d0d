package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Runs one query off the main thread and hands its result, count and error to the callback on the
 * main thread. Subclasses fill the Result in query; an exception thrown there ends up in Result.e.
 * Callers that hand setCallback a raw Callback start it raw, with an Object[]: hence Object parameters.
 */
public abstract class GenericAsyncTask<T> extends AsyncTask<Object, Void, GenericAsyncTask<T>.Result> {

	Callback<T> callback;

	public interface Callback<T> {
		void onBegin();

		void handle(Exception e, T result, int count);
	}

	/**
	 * Inner class, so it shares the task's T. count stays 0 and e null unless query sets them.
	 */
	public class Result {
		public T result;
		public int count;
		public Exception e;
	}

	public GenericAsyncTask<T> setCallback(Callback<T> callback) {
		// Returns this for chaining. It must be set before execute, since onPreExecute reads it.
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBegin();
		}
	}

	@Override
	protected Result doInBackground(Object... params) {
		Result result = new Result();
		try {
			query(result);
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.result, result.count);
		}
	}

	protected abstract void query(Result result) throws Exception;
}

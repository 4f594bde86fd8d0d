package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Sends one action to the server off the main thread. The callback, when set, gets onBegin before
 * the work and the action message or the error after it, on the main thread. Callers also start it
 * raw (new ActionTask() {...}.execute()), which hands in an Object[]: hence Object parameters.
 */
public abstract class ActionTask<T extends ActionMessage> extends AsyncTask<Object, Void, ActionTask.ActionResult<T>> {

	/**
	 * Set through setCallback before execute(), so it is in place when onPreExecute calls onBegin.
	 */
	ActionCallback<T> callback;

	public interface ActionCallback<T extends ActionMessage> {
		void onBegin();

		void handle(Exception e, T actionMessage);
	}

	static class ActionResult<T> {
		T message;
		Exception e;
	}

	/**
	 * Returns this so it can be chained ahead of execute().
	 */
	public ActionTask<T> setCallback(ActionCallback<T> callback) {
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
	protected ActionResult<T> doInBackground(Object... params) {
		ActionResult<T> result = new ActionResult<T>();
		try {
			result.message = query();
		} catch (Exception e) {
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(ActionResult<T> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result.e, result.message);
		}
	}

	protected abstract T query() throws Exception;
}

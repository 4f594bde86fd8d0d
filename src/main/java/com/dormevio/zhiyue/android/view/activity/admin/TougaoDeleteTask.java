package com.dormevio.zhiyue.android.view.activity.admin;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * Deletes the previewed post on the server, off the main thread, and reports to the callback the
 * confirm dialog was given.
 */
class TougaoDeleteTask extends AsyncTask<Void, Void, ActionMessage> {
	final TougaoDeleteConfirmCallback confirm;
	/**
	 * Written on the background thread and read only in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	Exception exception;

	TougaoDeleteTask(TougaoDeleteConfirmCallback confirm) {
		this.confirm = confirm;
	}

	@Override
	protected void onPreExecute() {
		// With a null callback the delete still runs but nothing is reported.
		if (confirm.callback != null)
			confirm.callback.onBegin();
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		try {
			return confirm.activity.zhiyueModel.userRemoveItem(confirm.itemId);
		} catch (Exception e) {
			exception = e;
			// A null result with exception set is how a failed delete reaches handle().
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(ActionMessage result) {
		if (confirm.callback != null)
			confirm.callback.handle(exception, result);
	}
}

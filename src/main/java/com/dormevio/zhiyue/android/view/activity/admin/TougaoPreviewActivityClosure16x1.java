package com.dormevio.zhiyue.android.view.activity.admin;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;

/**
 * Deletes the previewed post on the server, off the main thread, and reports to the callback the
 * confirm dialog was given.
 */
class TougaoPreviewActivityClosure16x1 extends AsyncTask<Void, Void, ActionMessage> {
	final TougaoPreviewActivityClosure16 closure;
	Exception exception;

	TougaoPreviewActivityClosure16x1(TougaoPreviewActivityClosure16 closure) {
		this.closure = closure;
	}

	@Override
	protected void onPreExecute() {
		if (closure.callback != null)
			closure.callback.onBegin();
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		try {
			return closure.activity.zhiyueModel.userRemoveItem(closure.itemId);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(ActionMessage result) {
		if (closure.callback != null)
			closure.callback.handle(exception, result);
	}
}

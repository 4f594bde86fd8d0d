/*
 * Each instance is one task, built with everything it needs and run once through execute. The
 * worker makes a single queryContribMessage call with ioType and more. The returned list or the
 * caught exception goes into a Result, which handle receives after onBeginLoad has run at the
 * start.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;

import java.util.List;

/**
 * Loads the community activity messages: the first page replaces the ones held, more appends the
 * next page. The callback gets every message held, on the main thread.
 */
public class ContribMessageLoader extends AsyncTask<Void, Void, ContribMessageLoader.Result> {

	final ContentProviderTemplateMethod.ExcuteType ioType;
	final boolean more;
	final ContribManagers contribManagers;
	final Callback callback;

	public interface Callback {
		void onBeginLoad();

		void handle(Result result);
	}

	public static class Result {
		public Exception e;
		public List<ContribMessageBvo> contribMessageBvos;
	}

	public ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType ioType, boolean more,
			ContribManagers contribManagers, Callback callback) {
		this.ioType = ioType;
		this.more = more;
		this.contribManagers = contribManagers;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onBeginLoad();
		}
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			// A null list with no exception is passed on as it is, so handle may see both fields
			// empty.
			result.contribMessageBvos = contribManagers.queryContribMessage(ioType, more);
		} catch (Exception e) {
			result.e = e;
		}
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

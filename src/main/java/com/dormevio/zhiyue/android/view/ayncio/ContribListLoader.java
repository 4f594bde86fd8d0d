/*
 * loadNew and loadMore each start an anonymous LoadTask whose load fills one Result with a list
 * and count, or with the caught exception. handle also receives the ioType the task was built
 * with. That lets the callback tell a first load (the caller's type) from a further one (always
 * REMOTE_ONLY). For a further page, queryMore runs first and the managers' list for that type is
 * read afterwards.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads a community list through the model's contrib managers, off the main thread: the first
 * page (replacing the list) or the next page (appended; the callback then gets the count).
 */
public class ContribListLoader {

	final ZhiyueModel zhiyueModel;

	public interface Callback {
		void onBeginLoadContrib();

		void handle(ContentProviderTemplateMethod.ExcuteType ioType, Result result);
	}

	public static class Result {
		public Exception e;
		public ContribList contribList;
		/**
		 * For a first load this is the list's size; for a further load it is the number queryMore
		 * returns.
		 */
		public int count;
	}

	public ContribListLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadNew(final String userId, final ContentProviderTemplateMethod.ExcuteType ioType,
			final ContribType type, final Callback callback) {
		new LoadTask(ioType, callback) {
			@Override
			void load(Result result) throws Exception {
				result.contribList = zhiyueModel.getContribManagers().queryNew(userId, ioType, type);
				// A null list yields 0; for example, a list of 20 entries gives count 20.
				result.count = result.contribList == null ? 0 : result.contribList.size();
			}
		}.execute();
	}

	public void loadMore(final String userId, final ContribType type, final Callback callback) {
		new LoadTask(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, callback) {
			@Override
			void load(Result result) throws Exception {
				result.count = zhiyueModel.getContribManagers().queryMore(userId, type);
				// The list is read only after queryMore returns. If this read throws, count stays
				// set while contribList stays null.
				result.contribList = zhiyueModel.getContribManagers().getContribList(type);
			}
		}.execute();
	}

	abstract class LoadTask extends AsyncTask<Void, Void, Result> {
		final ContentProviderTemplateMethod.ExcuteType ioType;
		final Callback callback;

		LoadTask(ContentProviderTemplateMethod.ExcuteType ioType, Callback callback) {
			this.ioType = ioType;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.onBeginLoadContrib();
			}
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				load(result);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(ioType, result);
			}
		}

		abstract void load(Result result) throws Exception;
	}
}

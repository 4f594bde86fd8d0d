/*
 * loadNew, loadNewRemote and loadMore each build a Query and pass it to start. start cancels
 * currentTask before running a new FetchTask, and currentTask is the only state the loads share.
 * FetchTask picks one of four model managers by dataType and stores result, count and any
 * exception on itself, then reports through the callback. A first page takes its count from the
 * returned CardLink. A further page takes its count from the manager's getMore and then reads the
 * manager's CardLink back.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.CuttUserDataManager;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity.DataType;

/**
 * Loads the cards of a feed screen: a column, the user's feed, his liked articles, or another
 * user's likes, comments and posts. One fetcher runs one load at a time; a new load cancels the
 * one still running, whose callback then gets onCancelled. A private column is never read from or
 * written to the local store.
 */
public class CardLinkFetcher {

	final ZhiyueModel zhiyueModel;
	/**
	 * The task started last that has not yet posted; null after cancel or once that task finishes.
	 */
	FetchTask currentTask;

	public interface Callback {
		void beforeLoad(Query currentQuery);

		void onCancelled();

		/**
		 * count is the number of cards of a new load, or the number a load-more added (-1 when
		 * there is no further page).
		 */
		void handle(CardLink result, int count, ContentProviderTemplateMethod.ExcuteTrace trace, Exception ex);
	}

	public static class Query {
		final boolean isNew;
		final ContentProviderTemplateMethod.ExcuteType excuteType;
		final boolean privated;
		final CardLink.ShowType showType;
		final DataType dataType;
		final String clipId;
		final String tagId;
		final String userId;

		Query(boolean isNew, ContentProviderTemplateMethod.ExcuteType excuteType, boolean privated,
				CardLink.ShowType showType, DataType dataType, String clipId, String tagId, String userId) {
			this.isNew = isNew;
			// A private query keeps LOCAL but turns every other type into REMOTE_ONLY. For
			// example, LOCAL_FIRST with privated true becomes REMOTE_ONLY, while LOCAL stays
			// LOCAL.
			this.excuteType = privated && excuteType != ContentProviderTemplateMethod.ExcuteType.LOCAL
					? ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY : excuteType;
			this.privated = privated;
			this.showType = showType;
			this.dataType = dataType;
			this.clipId = clipId;
			this.tagId = tagId;
			this.userId = userId;
		}

		public boolean isNew() {
			return isNew;
		}

		public ContentProviderTemplateMethod.ExcuteType getExcuteType() {
			return excuteType;
		}

		public CardLink.ShowType getShowType() {
			return showType;
		}

		public DataType getDataType() {
			return dataType;
		}

		public String getClipId() {
			return clipId;
		}

		public String getTagId() {
			return tagId;
		}

		public String getUserId() {
			return userId;
		}
	}

	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * localFirst shows the stored first page when there is one; otherwise the server is asked.
	 */
	public void loadNew(boolean localFirst, boolean privated, CardLink.ShowType showType, DataType dataType,
			String clipId, String tagId, Callback callback, String userId) {
		// localFirst false selects REMOTE, not REMOTE_ONLY, the same type loadNewRemote always
		// uses.
		start(new Query(true, localFirst ? ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST
				: ContentProviderTemplateMethod.ExcuteType.REMOTE, privated, showType, dataType, clipId, tagId, userId),
				callback);
	}

	public void loadNewRemote(boolean privated, CardLink.ShowType showType, DataType dataType, String clipId,
			String tagId, Callback callback, String userId) {
		start(new Query(true, ContentProviderTemplateMethod.ExcuteType.REMOTE, privated, showType, dataType,
				clipId, tagId, userId), callback);
	}

	public void loadMore(boolean privated, CardLink.ShowType showType, DataType dataType, String clipId,
			String tagId, Callback callback, String userId) {
		// No getMore call in fetch takes an ExcuteType, so for further pages this type only
		// reaches the callback through beforeLoad's Query.
		start(new Query(false, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, privated, showType,
				dataType, clipId, tagId, userId), callback);
	}

	public void cancel() {
		// The isCancelled check avoids cancelling the same task twice. currentTask is cleared
		// either way, so a task that already finished is dropped as well.
		if (currentTask != null && !currentTask.isCancelled()) {
			currentTask.cancel(true);
		}
		currentTask = null;
	}

	private void start(Query query, Callback callback) {
		// Cancelling first keeps at most one running task per fetcher; otherwise two loads could
		// post into the same screen in either order.
		cancel();
		currentTask = new FetchTask(query, callback);
		currentTask.execute();
	}

	/**
	 * Maps the three user-data screens to the manager's own types; any other DataType gives
	 * UNKOWN, but fetch calls this only for those three cases.
	 */
	static CuttUserDataManager.DataType cuttType(DataType dataType) {
		switch (dataType) {
		case CUTT_USER_DATA_LIKE:
			return CuttUserDataManager.DataType.LIKE;
		case CUTT_USER_DATA_COMMENT:
			return CuttUserDataManager.DataType.COMMENT;
		case CUTT_USER_DATA_POST:
			return CuttUserDataManager.DataType.POST;
		default:
			return CuttUserDataManager.DataType.UNKOWN;
		}
	}

	/**
	 * The task returns itself from doInBackground so onPostExecute can read the fields set on the
	 * worker. The trace goes only to the user-feed and clip managers; for the other screens it
	 * reaches the callback untouched.
	 */
	class FetchTask extends AsyncTask<Void, Void, FetchTask> {
		final Query query;
		final Callback callback;
		final ContentProviderTemplateMethod.ExcuteTrace trace = new ContentProviderTemplateMethod.ExcuteTrace();
		CardLink result;
		int count;
		Exception e;

		FetchTask(Query query, Callback callback) {
			this.query = query;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.beforeLoad(query);
			}
		}

		@Override
		protected FetchTask doInBackground(Void... params) {
			try {
				fetch();
			} catch (Exception ex) {
				e = ex;
			}
			return this;
		}

		private void fetch() throws Exception {
			switch (query.dataType) {
			case USER_FEED:
				if (query.isNew) {
					result = zhiyueModel.getUserFeedManager().getNew(query.excuteType, trace);
					// A fresh page's count is the result's atomSize, or 0 when the manager returns
					// nothing.
					count = result == null ? 0 : result.atomSize();
				} else {
					count = zhiyueModel.getUserFeedManager().getMore(trace);
					// The CardLink is read only after getMore returns, so the callback gets the
					// manager's CardLink as it stands after this load.
					result = zhiyueModel.getUserFeedManager().getCardLink();
				}
				break;
			case MYLIKE_FEED:
				if (query.isNew) {
					result = zhiyueModel.getMyLikedManager().getNew(query.excuteType);
					count = result == null ? 0 : result.atomSize();
				} else {
					count = zhiyueModel.getMyLikedManager().getMore();
					result = zhiyueModel.getMyLikedManager().getData();
				}
				break;
			case CUTT_USER_DATA_LIKE:
			case CUTT_USER_DATA_COMMENT:
			case CUTT_USER_DATA_POST:
				CuttUserDataManager.DataType type = cuttType(query.dataType);
				if (query.isNew) {
					result = zhiyueModel.getCuttUserDataManager().getNew(type, query.userId, "");
					count = result == null ? 0 : result.atomSize();
				} else {
					count = zhiyueModel.getCuttUserDataManager().getMore(type, query.userId);
					result = zhiyueModel.getCuttUserDataManager().getCardLink(type);
				}
				break;
			case CLIP_FEED:
			// CLIP_FEED and any DataType not listed above fall through to the clip manager, keyed
			// by clipId and tagId.
			default:
				if (query.isNew) {
					result = zhiyueModel.getClipManager().getNew(query.clipId, query.tagId, query.excuteType, trace);
					count = result == null ? 0 : result.atomSize();
				} else {
					count = zhiyueModel.getClipManager().getMore(query.clipId, query.tagId, trace);
					result = zhiyueModel.getClipManager().getCardLink(query.clipId, query.tagId);
				}
				break;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (callback != null) {
				callback.onCancelled();
			}
		}

		@Override
		protected void onPostExecute(FetchTask task) {
			super.onPostExecute(task);
			// Only the current task clears currentTask, so a task that finishes after being
			// replaced leaves the newer one in place.
			if (currentTask == this) {
				currentTask = null;
			}
			if (callback != null) {
				// After an exception, result and count keep whatever was assigned before the
				// throw; a failed first page therefore arrives as null and 0.
				callback.handle(result, count, trace, e);
			}
		}
	}
}

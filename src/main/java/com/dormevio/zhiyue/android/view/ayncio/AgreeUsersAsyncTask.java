package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.AgreeUsersMeta;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AgreeUsersManager;

/**
 * Loads the users who agreed with an article off the main thread, through the model's
 * AgreeUsersManager, which keeps the list paged through so far.
 */
public class AgreeUsersAsyncTask {

	final ZhiyueModel zhiyueModel;

	public AgreeUsersAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * isNew loads the first page (from the server when isRemote, otherwise the list held for the
	 * article may answer); otherwise the next page is appended. The callback gets the whole list
	 * loaded so far and, as count, the number of users in it.
	 */
	public void loadAgreeUsers(final String id, final boolean isNew, final boolean isRemote,
			GenericAsyncTask.Callback<AgreeUsersMeta> callback) {
		new GenericAsyncTask<AgreeUsersMeta>() {
			@Override
			protected void query(Result result) throws Exception {
				// Both paths go through the same manager, so loadMore(id) continues the list that
				// loadNew started for that id.
				AgreeUsersManager manager = zhiyueModel.getAgreeUsersManager();
				result.result = isNew ? manager.loadNew(id, isRemote) : manager.loadMore(id);
				// count is 0 when nothing came back or the list has no items, so the callback
				// never gets a null count.
				result.count = result.result == null || result.result.getItems() == null ? 0
						: result.result.getItems().size();
			}
		}.setCallback(callback).execute();
	}
}

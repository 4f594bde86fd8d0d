package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.Map;

/**
 * Service provider ("sp") work off the main thread: the category tree, a category's providers,
 * a provider's like status, liking and unliking. Results reach the callbacks on the main thread.
 */
public class SpTask {

	/**
	 * The model every load goes through; the task only moves those calls off the main thread.
	 */
	final ZhiyueModel zhiyueModel;

	/**
	 * onBegin runs on the main thread before the load starts; handle gets the tree with a null
	 * exception, or the exception with a null tree.
	 */
	public interface SpCatsCallback {
		void onBegin();

		void handle(Exception e, SpCatList cats);
	}

	/**
	 * On failure handle gets the exception, a null list and hasMore false, so a list stops asking
	 * for more.
	 */
	public interface SpItemListCallback {
		void onBegin();

		void handle(Exception e, SpItemList list, boolean hasMore);
	}

	public SpTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * The stored tree first, else the server's.
	 */
	public void querySpCats(SpCatsCallback callback) {
		loadSpCats(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, callback);
	}

	/**
	 * Reads the tree from the server and stores it. A refresh the user asked for reports a failure;
	 * a background one falls back to the stored tree.
	 */
	public void updateSpCats(boolean userRefresh, SpCatsCallback callback) {
		loadSpCats(userRefresh ? ContentProviderTemplateMethod.ExcuteType.REMOTE
				: ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, callback);
	}

	/**
	 * The type alone decides where getSpCats reads the tree from; failures are handed to the
	 * callback, never thrown.
	 */
	private void loadSpCats(final ContentProviderTemplateMethod.ExcuteType type, final SpCatsCallback callback) {
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onBegin();
				}
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				// The result is {tree, exception}; onPostExecute reads these slots by position, so
				// both sides must change together.
				try {
					return new Object[] { zhiyueModel.getSpManagers().getSpCats(type), null };
				} catch (Exception e) {
					return new Object[] { null, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if (callback != null) {
					callback.handle((Exception) result[1], (SpCatList) result[0]);
				}
			}
		}.execute();
	}

	/**
	 * The first page of the category (isNew; force reads it from the server) or the next one;
	 * the callback gets every provider loaded so far.
	 */
	public void loadSpItems(final String catId, final boolean isNew, final boolean force,
			final SpItemListCallback callback) {
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.onBegin();
				}
			}

			@Override
			protected Object[] doInBackground(Void... params) {
				try {
					// Slots are {items, hasMore, exception}, read by position in onPostExecute.
					SpItemsManager manager = zhiyueModel.getSpManagers().getSpItemsManagers().grab(catId);
					if (isNew) {
						manager.loadNew(force);
					} else {
						manager.loadMore();
					}
					return new Object[] { manager.getItems(), manager.hasMore(), null };
				} catch (Exception e) {
					return new Object[] { null, false, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if (callback != null) {
					callback.handle((Exception) result[2], (SpItemList) result[0], (Boolean) result[1]);
				}
			}
		}.execute();
	}

	/**
	 * The like status of one provider in a category, as the map getStatus returns.
	 */
	public void getStatus(final String catId, final String itemId, MapTask.MapCallback callback) {
		new MapTask() {
			@Override
			protected Map<String, String> query() throws Exception {
				return zhiyueModel.getSpManagers().getStatus(catId, itemId);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * like and unlike differ only in the flag passed to the same model call: true likes, false
	 * unlikes.
	 */
	public void like(final String catId, final SpItem item, ActionTask.ActionCallback<ActionMessage> callback) {
		new ActionTask<ActionMessage>() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getSpManagers().like(catId, item, true);
			}
		}.setCallback(callback).execute();
	}

	public void unlike(final String catId, final SpItem item, ActionTask.ActionCallback<ActionMessage> callback) {
		new ActionTask<ActionMessage>() {
			@Override
			protected ActionMessage query() throws Exception {
				return zhiyueModel.getSpManagers().like(catId, item, false);
			}
		}.setCallback(callback).execute();
	}
}

package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Deletes one of the user's posts shown in a feed, off the main thread; the callback gets the
 * server's answer or the error on the main thread.
 */
public class CardLinkDeleter {

	final ZhiyueModel zhiyueModel;
	final String itemId;

	public interface Callback {
		void handle(Exception e, ActionMessage actionMessage);
	}

	public CardLinkDeleter(ZhiyueModel zhiyueModel, String itemId) {
		this.zhiyueModel = zhiyueModel;
		this.itemId = itemId;
	}

	public void delete(final Callback callback) {
		new AsyncTask<Void, Void, Object[]>() {
			@Override
			protected Object[] doInBackground(Void... params) {
				try {
					// Index 0 holds the server's answer and index 1 the error. Both are null when
					// the model returns null without throwing.
					return new Object[] { zhiyueModel.userRemoveItem(itemId), null };
				} catch (Exception e) {
					return new Object[] { null, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if (callback != null) {
					// The casts rely on that slot order.
					callback.handle((Exception) result[1], (ActionMessage) result[0]);
				}
			}
		}.execute();
	}
}

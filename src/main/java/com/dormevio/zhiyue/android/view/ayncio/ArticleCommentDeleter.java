package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Deletes one of the user's comments off the main thread; the callback gets the server's answer
 * or the error on the main thread.
 */
public class ArticleCommentDeleter extends AsyncTask<Void, Void, Object[]> {

	final ZhiyueModel zhiyueModel;
	final String commentId;
	final Callback callback;

	public interface Callback {
		void handle(Exception e, ActionMessage result);
	}

	public ArticleCommentDeleter(ZhiyueModel zhiyueModel, String commentId, Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.commentId = commentId;
		this.callback = callback;
	}

	@Override
	protected Object[] doInBackground(Void... params) {
		try {
			// Index 0 holds the server's answer and index 1 the error. Both are null when the
			// model returns null without throwing.
			return new Object[] { zhiyueModel.userRemoveComment(commentId), null };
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
}

package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Deletes a post of the signed-in user: a community post by its id, any other post by its item
 * id. The callback gets the server's answer on the main thread; a failure comes as an answer with
 * a non-zero code and the error text.
 */
public class DestoryPostAsyncTask extends AsyncTask<Void, Void, ActionMessage> {

	final ZhiyueModel zhiyueModel;
	final String articleId;
	final String itemId;
	final CardMetaAtom.ArticleType articleType;
	final Callback callback;

	public interface Callback {
		void handle(ActionMessage am);
	}

	public DestoryPostAsyncTask(ZhiyueModel zhiyueModel, String articleId, String itemId,
			CardMetaAtom.ArticleType articleType, Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.articleId = articleId;
		this.itemId = itemId;
		this.articleType = articleType;
		this.callback = callback;
	}

	@Override
	protected ActionMessage doInBackground(Void... params) {
		try {
			// Community posts are deleted by article id and all others by item id; the other id
			// goes unused.
			ActionMessage am = articleType == CardMetaAtom.ArticleType.COMMUNITY ? zhiyueModel
					.destoryContrib(articleId) : zhiyueModel.userRemoveItem(itemId);
			// A missing answer and any exception both become code 1, so doInBackground never
			// returns null.
			return am != null ? am : new ActionMessage(1, "删除失败");
		} catch (Exception e) {
			return new ActionMessage(1, e.getMessage() != null ? e.getMessage() : "删除失败");
		}
	}

	@Override
	protected void onPostExecute(ActionMessage am) {
		super.onPostExecute(am);
		// The callback is optional.
		if (callback != null) {
			callback.handle(am);
		}
	}
}

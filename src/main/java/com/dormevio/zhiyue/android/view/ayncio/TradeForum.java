/*
 * Wraps two ZhiyueModel calls for a seller's trade post, each run in a new one-off
 * GenericAsyncTask whose query stores the model's answer in result.result for the caller's
 * callback. The instance holds only the shared model, so calls keep no state between them.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoActionResult;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;

/**
 * A seller's actions on his trade (second-hand) post: closing or reopening the trade, and showing
 * the post again on top (re-exposure).
 */
public class TradeForum {

	final ZhiyueModel zhiyueModel;

	public TradeForum(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * setClose goes to the model unchanged. The updated post comes back as an ArticleBvo.
	 */
	public void tradeArticle(final Article article, final boolean setClose,
			GenericAsyncTask.Callback<ArticleBvo> callback) {
		new GenericAsyncTask<ArticleBvo>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.tradeArticle(article, setClose);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Only the item id is needed here. The server's answer reaches the callback as a
	 * VoActionResult.
	 */
	public void secondHandReExposed(final String itemId, GenericAsyncTask.Callback<VoActionResult> callback) {
		new GenericAsyncTask<VoActionResult>() {
			@Override
			protected void query(Result result) throws Exception {
				result.result = zhiyueModel.secondHandReExposed(itemId);
			}
		}.setCallback(callback).execute();
	}
}

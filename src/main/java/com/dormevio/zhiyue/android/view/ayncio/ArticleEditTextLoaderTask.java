/*
 * Each getArticleEditText call builds and starts its own task, so calls may overlap and share
 * nothing but the model. onBegin runs on the main thread before the fetch, and handle then gets
 * either the text or the caught exception, never both.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleEditText;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads a post's editable text (title, body, contact) so the author can change it.
 */
public class ArticleEditTextLoaderTask {

	final ZhiyueModel zhiyueModel;

	public interface Callback {
		void onBegin();

		void handle(Exception e, ArticleEditText articleEditText);
	}

	public ArticleEditTextLoaderTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getArticleEditText(final String itemId, final Callback callback) {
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
					// The answer travels in a two-slot array: slot 0 holds the text and slot 1 the
					// error, and onPostExecute reads the same slots. A null text with no error
					// reaches handle as two nulls.
					return new Object[] { zhiyueModel.getEditTextArticle(itemId), null };
				} catch (Exception e) {
					return new Object[] { null, e };
				}
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				if (callback != null) {
					callback.handle((Exception) result[1], (ArticleEditText) result[0]);
				}
			}
		}.execute();
	}
}

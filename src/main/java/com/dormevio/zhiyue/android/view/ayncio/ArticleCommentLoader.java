package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.CommentBvos;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.grab.GrabWinnerMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of an article's (or product's) comments off the main thread and hands it, with
 * the hot comments, the grab winners and the counts, to the callback on the main thread.
 */
public class ArticleCommentLoader {

	public interface Callback {
		void beginLoad();

		/**
		 * comments is null when the server answered nothing; hasMore is false once the server
		 * says there is no next page.
		 */
		void handle(List<ArticleComment> comments, String total, boolean hasMore, List<GrabWinnerMeta> winners,
				int totalLike, List<ArticleComment> hot, Exception e);
	}

	final ZhiyueModel zhiyueModel;
	final String articleId;

	public ArticleCommentLoader(ZhiyueModel zhiyueModel, String articleId) {
		this.zhiyueModel = zhiyueModel;
		this.articleId = articleId;
	}

	public String getArticleId() {
		return articleId;
	}

	/**
	 * preId is the id of the last comment shown (null for the first page); sourceFilter, author,
	 * sort and entityType are passed to the server as they are (entityType tells an article's
	 * comments from a product's).
	 */
	public void load(final String preId, final int sourceFilter, final String author, final int sort,
			final int entityType, final Callback callback) {
		new AsyncTask<Void, Void, Void>() {
			// These fields carry the results from the worker to onPostExecute on the main thread.
			CommentBvos page;
			List<ArticleComment> comments;
			List<ArticleComment> hot;
			Exception exception;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (callback != null) {
					callback.beginLoad();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					page = zhiyueModel.getArticleComment(articleId, preId, sourceFilter, author, sort, entityType);
					// A null page leaves comments and hot null. onPostExecute reports that as an
					// empty, failed load.
					if (page != null) {
						// A page with no items or no hot comments gives empty lists rather than
						// null, so the callback can iterate them directly.
						comments = page.getItems() == null ? new ArrayList<ArticleComment>()
								: ArticleBuilder.transform(page.getItems());
						hot = page.getHot() == null ? new ArrayList<ArticleComment>()
								: ArticleBuilder.transform(page.getHot());
					}
				} catch (Exception e) {
					exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (callback == null) {
					return;
				}
				// On an error or a null page every value is null, hasMore is false and totalLike
				// is 0; the exception, if any, is passed on.
				if (exception != null || page == null) {
					callback.handle(null, null, false, null, 0, null, exception);
					return;
				}
				String next = page.getNext();
				// A blank next or "-1" means no further page. For example, "57" gives true, while
				// "" and "-1" give false.
				boolean hasMore = StringUtils.isNotBlank(next) && !"-1".equals(next);
				callback.handle(comments, page.getTotal(), hasMore, page.getWinners(), page.getLikes(), hot, null);
			}
		}.execute();
	}
}

/*
 * Opens an article from its id. gotoArticleAction checks the id, loadArticleContent fetches the
 * detail JSON in a GenericAsyncTask, buildArticle parses it into an Article, and openArticle wraps
 * that in a CardMetaAtom and hands it to ArticleActivityFactory. A failure at any of these steps
 * ends in a notice instead of a screen. loadGrabArticle fetches through another model call but
 * shares buildArticle.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ArticleBuilder;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.ArticleInfoLoader;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;

/**
 * 按文章id打开文章：后台取文章详情，再由 ArticleActivityFactory 按文章的类别和动作打开对应的界面
 */
public class ArticleJumper {

	private static final String TAG = "ArticleJumper";

	final Activity activity;
	final boolean showAd;

	public ArticleJumper(Activity activity) {
		// showAd is read from the application once, when the jumper is built, and passed to every
		// screen it opens.
		this(activity, ((ZhiyueApplication) activity.getApplication()).showAd());
	}

	public ArticleJumper(Activity activity, boolean showAd) {
		this.activity = activity;
		this.showAd = showAd;
	}

	ZhiyueApplication application() {
		return (ZhiyueApplication) activity.getApplication();
	}

	/**
	 * 把文章详情的JSON做成文章
	 */
	Article buildArticle(String json) throws Exception {
		ZhiyueApplication application = application();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		// A null from loadArticle means the JSON could not be read as a detail. It becomes a
		// DataParserException carrying the JSON, so the callback gets an error instead of a null
		// article.
		VoArticleDetail vo = new ArticleInfoLoader(zhiyueModel).loadArticle(json);
		if (vo == null) {
			throw new DataParserException(json);
		}
		HtmlParserImpl htmlParser = application.getHtmlParserImpl();
		// The abstract transform and the builder share the application's one HtmlParserImpl, and
		// the model's max article image width is passed along with them.
		return ArticleBuilder.make(vo, new ArticleAbstractTransform(htmlParser.getSize(), htmlParser), htmlParser,
				zhiyueModel.getMaxArticleImageWidth());
	}

	/**
	 * 取文章内容。returnComment 为是否同时返回评论，sort 为评论顺序（0 倒序，1 正序）
	 */
	public void loadArticleContent(final String articleId, final boolean returnComment, final int sort,
			GenericAsyncTask.Callback<Article> callback) {
		new GenericAsyncTask<Article>() {
			@Override
			protected void query(Result result) throws Exception {
				String json = application().getZhiyueModel().getArticleDetailJSONFromId(articleId, returnComment,
						sort);
				result.result = buildArticle(json);
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 取抢楼文章
	 */
	public void loadGrabArticle(final String grabId, GenericAsyncTask.Callback<Article> callback) {
		new GenericAsyncTask<Article>() {
			@Override
			protected void query(Result result) throws Exception {
				String json = application().getZhiyueModel().getArticleGrabJSONFromId(grabId);
				result.result = buildArticle(json);
			}
		}.setCallback(callback).execute();
	}

	public void gotoArticleAction(String articleId, boolean returnComment, int sort) {
		// The shorter overloads fill in action 0, commentFirst false and no floor.
		gotoArticleAction(articleId, returnComment, sort, 0, false, null);
	}

	public void gotoArticleAction(String articleId, boolean returnComment, int sort, int action) {
		gotoArticleAction(articleId, returnComment, sort, action, false, null);
	}

	public void gotoArticleAction(String articleId, boolean returnComment, int sort, int action,
			boolean commentFirst) {
		gotoArticleAction(articleId, returnComment, sort, action, commentFirst, null);
	}

	/**
	 * 取到文章后打开。action 为打开方式（0 文章，1 图集，2 图片浏览），commentFirst 为先显示评论，
	 * floor 不为空时定位到该楼层
	 */
	public void gotoArticleAction(final String articleId, boolean returnComment, int sort, final int action,
			final boolean commentFirst, final String floor) {
		// A blank id is reported at once, and no request is made.
		if (StringUtils.isBlank(articleId)) {
			Notice.notice(activity, R.string.error_article_data);
			return;
		}
		loadArticleContent(articleId, returnComment, sort, new GenericAsyncTask.Callback<Article>() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(Exception e, Article article, int count) {
				// a screen that only relays the jump (QR scan, WeChat entry) finishes before the article comes
				if (e != null || article == null) {
					// A failed load and a null article are handled alike: the failure is logged,
					// then the user is told that loading failed.
					Log.d(TAG, "load article " + articleId + " failed: " + (e == null ? "" : e.getMessage()));
					Notice.notice(activity, R.string.load_data_failed);
					return;
				}
				openArticle(article, action, commentFirst, floor);
			}
		});
	}

	void openArticle(Article article, int action, boolean commentFirst, String floor) {
		CardMetaAtom atom = new CardMetaAtom(article.getItemId(), article, null, CardMetaAtom.ArticleType.ARTICLE);
		// A blank floor is ignored, which leaves the atom's own floor as it is.
		if (StringUtils.isNotBlank(floor)) {
			atom.floor = floor;
		}
		// likeAble and share arrive as ints, and only the value 1 turns the matching feature on.
		boolean opened = ArticleActivityFactory.start(activity, article.getTitle(), atom,
				article.getLikeAble() == 1, article.getShare() == 1, false, true, showAd, article.getClipId(), action,
				commentFirst);
		// When start reports false, the user gets the article-data error.
		if (!opened) {
			Notice.notice(activity, R.string.error_article_data);
		}
	}
}

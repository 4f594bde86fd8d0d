/*
 * Builds the intent for CommentActivity from an article id and the comment count in its
 * ArticleStat. getInputArticleId and getCommentCount read both back with the same keys. start and
 * startForResult share buildIntent and differ only in whether a request code is used.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;

import java.util.List;

/**
 * Opens the comment list of an article; CommentActivity loads the comments itself, so only the
 * article id and its comment count travel in the intent.
 */
public class CommentActivityFactory {
	private static final String KEY_ARTICLE_ID = "article_id";
	private static final String KEY_COMMENT_COUNT = "comment_count";

	public static void start(Activity activity, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat stat, boolean blocked) {
		activity.startActivity(buildIntent(activity, articleId, stat));
	}

	public static void startForResult(Activity activity, List<ArticleComment> comments, UserStat userStat,
			String articleId, ArticleStat stat, boolean blocked, int requestCode) {
		activity.startActivityForResult(buildIntent(activity, articleId, stat), requestCode);
	}

	private static Intent buildIntent(Activity activity, String articleId, ArticleStat stat) {
		Intent intent = new Intent(activity, CommentActivity.class);
		intent.putExtra(KEY_ARTICLE_ID, articleId);
		// A null stat sends 0, the same value getCommentCount returns when the extra is missing.
		intent.putExtra(KEY_COMMENT_COUNT, stat == null ? 0 : stat.getCommentCount());
		return intent;
	}

	/**
	 * Returns null when the intent carries no article id.
	 */
	public static String getInputArticleId(Intent intent) {
		return intent.getStringExtra(KEY_ARTICLE_ID);
	}

	public static int getCommentCount(Intent intent) {
		return intent.getIntExtra(KEY_COMMENT_COUNT, 0);
	}
}

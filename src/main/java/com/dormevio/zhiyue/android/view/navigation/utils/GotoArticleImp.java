/*
 * Starts the article screen for a card's article with its link, share, comment and like flags, its
 * action and its column id. If the start fails, it shows an error notice.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

import android.app.Activity;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivityFrame;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * Opens an article with the display options its own flags give.
 */
public class GotoArticleImp implements ArticleActivityFrame.GotoArticle {
	private final Activity activity;

	public GotoArticleImp(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		// Link, comment and like are on only when their flag is exactly 1, but share is on for any
		// flag other than 0. So a share flag of 2 allows sharing, while a comment flag of 2 does
		// not allow comments.
		boolean showLink = atom.getArticle().getHref() == 1;
		boolean share = atom.getArticle().getShare() != 0;
		boolean comment = atom.getArticle().getCmtAble() == 1;
		boolean like = atom.getArticle().getLikeAble() == 1;
		int action = atom.getArticle().getAction();
		String clipId = atom.getArticle().getClipId();
		// An article without its own column id belongs to the column it was found in.
		if (StringUtils.isBlank(clipId) && atom.getClip() != null && atom.getClip().getMeta() != null) {
			clipId = atom.getClip().getMeta().getId();
		}
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// A false return means the article could not be opened, and the user gets the article-data
		// error instead.
		if (!ArticleActivityFactory.start(activity, application.getAppChName(), atom, like, share, showLink, comment,
				true, clipId, action)) {
			Notice.notice(activity, R.string.error_article_data);
		}
	}
}

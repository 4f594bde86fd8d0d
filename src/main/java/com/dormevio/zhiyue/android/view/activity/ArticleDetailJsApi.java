/*
 * Handles the articleDetail JS call. The first parameter is taken as an article id and, when not
 * blank, the article is opened through ArticleJumper; otherwise nothing happens.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;

import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * articleDetail/&lt;articleId&gt;: opens the article.
 */
public class ArticleDetailJsApi extends JsApi {

	public ArticleDetailJsApi(Activity context) {
		super(context);
	}

	@Override
	protected String getName() {
		return "articleDetail";
	}

	@Override
	public void doJsApi() {
		String articleId = getParam(0);
		if (StringUtils.isNotBlank(articleId)) {
			new ArticleJumper(context).gotoArticleAction(articleId, false, 0);
		}
	}
}

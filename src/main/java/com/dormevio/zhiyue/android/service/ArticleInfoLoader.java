package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.VoArticleDetail;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

/**
 * Fetches one article's detail as JSON and parses it; callers run it off the main thread.
 */
public class ArticleInfoLoader {

	static final String TAG = "ArticleInfoLoader";

	final ZhiyueModel zhiyueModel;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Returns null when the article could not be fetched.
	 */
	public String getArticleJson(String articleId, boolean returnComment, int sort) {
		try {
			return zhiyueModel.getArticleDetailJSONFromId(articleId, returnComment, sort);
		} catch (Exception e) {
			Log.d(TAG, "article " + articleId + " failed: " + e.getMessage());
			return null;
		}
	}

	public VoArticleDetail loadArticle(String json) throws DataParserException {
		// A null from getArticleJson surfaces here as a parse failure, so callers handle one
		// exception for both cases.
		if (json == null) {
			throw new DataParserException("no article");
		}
		return new MetaParser(new JsonParser()).toArticleDetail(json);
	}
}

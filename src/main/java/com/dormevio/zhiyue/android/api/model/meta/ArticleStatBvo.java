package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

public class ArticleStatBvo extends ArticleStat {

public int getViews() {
	return getViewCount();
}

public int getLikes() {
	return getLikeCount();
}

public int getShares() {
	return getShareCount();
}
}

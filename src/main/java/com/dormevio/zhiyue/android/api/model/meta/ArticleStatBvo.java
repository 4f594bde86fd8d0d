package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;

/**
 * 服务器返回的文章统计
 */
public class ArticleStatBvo extends ArticleStat {

}

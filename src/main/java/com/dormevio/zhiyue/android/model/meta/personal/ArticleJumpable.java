/*
 * Defines items that can give, as a String, the id of the article to open.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

public interface ArticleJumpable {

	String getJumpingArticleId();
}

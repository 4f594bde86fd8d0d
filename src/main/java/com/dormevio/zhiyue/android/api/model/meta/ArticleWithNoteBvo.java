/*
 * Adds no members to ArticleBvo; it is a separate type with exactly the same fields.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class ArticleWithNoteBvo extends ArticleBvo {

}

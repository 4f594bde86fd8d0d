/*
 * Adds no fields or methods to ArticleBvo, so it gives a separate type with the same content.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class VoArticleDetail extends ArticleBvo {

}

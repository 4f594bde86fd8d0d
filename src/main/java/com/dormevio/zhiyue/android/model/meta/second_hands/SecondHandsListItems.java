/*
 * Holds one page of ArticleBvo posts, an int next value and the request parameters used to fetch
 * that page.
 */
package com.dormevio.zhiyue.android.model.meta.second_hands;

import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import org.apache.http.NameValuePair;

import java.io.Serializable;
import java.util.List;

/**
 * 一页二手帖子，params 为取这一页时的请求参数
 */
public class SecondHandsListItems implements Serializable {

	List<ArticleBvo> articles;
	/**
	 * A public int with a getter but no setter. It is filled by direct access or by field-level
	 * mapping.
	 */
	public int next;
	/**
	 * Marked transient, so Java serialization skips it and a deserialized copy has null params.
	 */
	transient List<NameValuePair> params;

	public int getNext() {
		return next;
	}

	public List<NameValuePair> getParams() {
		return params;
	}

	public void setParams(List<NameValuePair> params) {
		this.params = params;
	}

	public List<ArticleBvo> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleBvo> articles) {
		this.articles = articles;
	}
}

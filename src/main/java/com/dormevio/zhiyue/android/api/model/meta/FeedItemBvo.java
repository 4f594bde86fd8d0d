/*
 * Wraps one feed entry with a feedId string, an int hot value, a ClipInfo clip and an
 * ArticleWithNoteBvo article.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class FeedItemBvo implements Serializable {

	String feedId;
	/**
	 * hot is a plain int, and any value, including zero or a negative, is stored unchanged.
	 */
	int hot;
	ClipInfo clip;
	ArticleWithNoteBvo article;

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public ArticleWithNoteBvo getArticle() {
		return article;
	}

	public void setArticle(ArticleWithNoteBvo article) {
		this.article = article;
	}
}

/*
 * One page of clip content: the ClipInfo, articles, headlines and feed ads as separate lists, an
 * ArticleUrl and a next string, plus a ClipType enum of display modes.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目的一页内容
 */
public class ClipItemPage implements Serializable {

	ClipInfo clip;
	/**
	 * The three lists are independent and each may be null on its own; nothing in this class
	 * merges ads into the article order.
	 */
	List<VoArticleDetail> articles;
	List<HeadLine> headlines;
	List<FeedAdMeta> ads;
	ArticleUrl url;
	String next;

	public ClipInfo getClip() {
		return clip;
	}

	public void setClip(ClipInfo clip) {
		this.clip = clip;
	}

	public List<VoArticleDetail> getArticles() {
		return articles;
	}

	public void setArticles(List<VoArticleDetail> articles) {
		this.articles = articles;
	}

	public List<HeadLine> getHeadlines() {
		return headlines;
	}

	public void setHeadlines(List<HeadLine> headlines) {
		this.headlines = headlines;
	}

	public List<FeedAdMeta> getAds() {
		return ads;
	}

	public void setAds(List<FeedAdMeta> ads) {
		this.ads = ads;
	}

	public ArticleUrl getUrl() {
		return url;
	}

	public void setUrl(ArticleUrl url) {
		this.url = url;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * Declared order gives NORMAL ordinal 0 and NO_IMAGE ordinal 1, so reordering changes any
	 * stored ordinals.
	 */
	public enum ClipType {

		NORMAL, // 含图片
		NO_IMAGE, // 无图模式
	}
}

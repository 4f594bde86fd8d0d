/*
 * Holds a search reply: one Articles block with the matched feed items, a separate list of ad
 * items of the same FeedItemBvo type, and an int count, all plain serializable fields with getters
 * and setters.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

public class VoSearchResult implements Serializable {

	Articles article;

	public Articles getArticle() {
		return article;
	}

	public void setArticle(Articles article) {
		this.article = article;
	}

	public static class Articles implements Serializable {

		List<FeedItemBvo> items;
		List<FeedItemBvo> ads;
		int count;

		public List<FeedItemBvo> getItems() {
			return items;
		}

		public void setItems(List<FeedItemBvo> items) {
			this.items = items;
		}

		public List<FeedItemBvo> getAds() {
			return ads;
		}

		public void setAds(List<FeedItemBvo> ads) {
			this.ads = ads;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}

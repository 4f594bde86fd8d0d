/*
 * Counts of a user's articles, comments and likes as plain ints. A count missing from the reply
 * reads as 0, the int default, not as unknown.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoUserStat implements Serializable {

	int articles;
	int comments;
	int likes;

	public int getArticles() {
		return articles;
	}

	public void setArticles(int articles) {
		this.articles = articles;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}
}

/*
 * Holds the counters for one article id: views, likes, comments and shares.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VoArticleCount implements Serializable {

	String id;
	/**
	 * Each counter is a separate int that defaults to 0; nothing here sums them or keeps them in
	 * step with LikeResult's likes.
	 */
	int views;
	int likes;
	int comments;
	int shares;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}
}

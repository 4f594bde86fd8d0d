/*
 * Holds an article's counters for views, likes, shares, comments, subscribe and agrees. Two sets
 * of accessors reach the same fields, the Count methods and the plain getters and setters. For
 * example, setLikeCount and setLikes change the same value.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * 文章统计：浏览、喜欢、分享、评论、报名、赞
 */
public class ArticleStat implements Serializable {

	int views;
	int likes;
	int shares;
	int comments;
	/**
	 * subscribe and agrees have only plain accessors and no Count variants.
	 */
	int subscribe;
	int agrees;

	public ArticleStat() {
	}

	public ArticleStat(int views, int likes, int shares, int comments, int subscribe, int agrees) {
		this.views = views;
		this.likes = likes;
		this.shares = shares;
		this.comments = comments;
		this.subscribe = subscribe;
		this.agrees = agrees;
	}

	/**
	 * views has a Count getter but no matching Count setter, so use setViews to change it.
	 */
	public int getViewCount() {
		return views;
	}

	public int getLikeCount() {
		return likes;
	}

	public void setLikeCount(int likes) {
		this.likes = likes;
	}

	public int getShareCount() {
		return shares;
	}

	public void setShareCount(int shares) {
		this.shares = shares;
	}

	public int getCommentCount() {
		return comments;
	}

	public void setCommentCount(int comments) {
		this.comments = comments;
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

	public int getShares() {
		return shares;
	}

	public void setShares(int shares) {
		this.shares = shares;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public int getAgrees() {
		return agrees;
	}

	public void setAgrees(int agrees) {
		this.agrees = agrees;
	}
}

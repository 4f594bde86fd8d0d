/*
 * Holds the current user's state for one article: a liked value and four flags, for viewed,
 * commented, agreed and starred. meger merges a newly fetched state into this one and never clears
 * a flag or sets liked back to 0.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

/**
 * 当前用户对文章的状态
 */
public class UserStat implements Serializable {

	int liked;
	boolean viewed;
	boolean commented;
	boolean agreed;
	boolean starred;

	public UserStat() {
	}

	public UserStat(int liked, boolean viewed, boolean commented) {
		this.liked = liked;
		this.viewed = viewed;
		this.commented = commented;
	}

	public UserStat(int liked, boolean viewed, boolean commented, boolean agreed, boolean starred) {
		this(liked, viewed, commented);
		this.agreed = agreed;
		this.starred = starred;
	}

	/**
	 * 合并新取到的状态：新状态里有的（非0、为true）覆盖或补上本地的
	 */
	public void meger(UserStat other) {
		if (other == null)
			return;
		// A liked value of 0 counts as no information. A local 1 survives a merge with 0, while a
		// merge with -1 replaces it.
		if (other.liked != 0)
			liked = other.liked;
		// Flags are ORed, so a flag that is true on either side stays true.
		viewed = viewed || other.viewed;
		commented = commented || other.commented;
		agreed = agreed || other.agreed;
		starred = starred || other.starred;
	}

	public int getLiked() {
		return liked;
	}

	public void setLiked(int liked) {
		this.liked = liked;
	}

	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

	public boolean isCommented() {
		return commented;
	}

	public void setCommented(boolean commented) {
		this.commented = commented;
	}

	public boolean isAgreed() {
		return agreed;
	}

	public void setAgreed(boolean agreed) {
		this.agreed = agreed;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}
}

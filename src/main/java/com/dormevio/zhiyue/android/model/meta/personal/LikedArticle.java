/*
 * Holds one article the user liked: its id, title, image id, hot count and creation time. It
 * implements ArticleJumpable by returning the id as it is.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

public class LikedArticle implements ArticleJumpable, Serializable {

	String id;
	String title;
	String imageId;
	int hotCount;
	long createTime;

	public String getJumpingArticleId() {
		// Returns id itself, so the jump target and getId always agree, including when both are
		// null.
		return id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getHotCount() {
		return hotCount;
	}

	public void setHotCount(int hotCount) {
		this.hotCount = hotCount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}

/*
 * Post bean holding content (title, text, image ids and an ImageInfo list), the author both as an
 * id with name and as a full VoUserMe, times in seconds, moderation ints, share data, stats,
 * inline comments and the viewer's agreed and starred flags. Getters and setters are plain, with
 * no checks between related fields.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;
import java.util.List;

/**
 * 投稿（社区帖子）
 */
public class ContribBvo implements Serializable {

	String id;
	/**
	 * A second id string kept apart from id; the two are set independently.
	 */
	String itemId;
	String title;
	String text;
	/**
	 * imageIds and images are separate lists, so their sizes and order are not tied together here.
	 */
	List<String> imageIds;
	List<ImageInfo> images;
	/**
	 * creater and createrName duplicate details that user can also hold; nothing keeps them equal.
	 */
	String creater; // 发帖人id
	String createrName;
	VoUserMe user;
	/**
	 * Seconds; e.g. createTime 1000 and updateTime 1600 put the update 600 seconds after creation.
	 */
	long createTime; // 秒
	long updateTime; // 秒
	int type;
	int pin;
	String shareText;
	String shareUrl;
	int blocked;
	/**
	 * Same ArticleStatBvo type used for articles.
	 */
	ArticleStatBvo stat;
	/**
	 * May be null when unset.
	 */
	List<CommentBvo> comments;
	/**
	 * Both flags default to false when unset, so a missing value reads as not agreed and not
	 * starred.
	 */
	boolean agreed;
	boolean starred;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<String> getImageIds() {
		return imageIds;
	}

	public void setImageIds(List<String> imageIds) {
		this.imageIds = imageIds;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public void setImages(List<ImageInfo> images) {
		this.images = images;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public VoUserMe getUser() {
		return user;
	}

	public void setUser(VoUserMe user) {
		this.user = user;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPin() {
		return pin;
	}

	public void setPin(int pin) {
		this.pin = pin;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}

	public List<CommentBvo> getComments() {
		return comments;
	}

	public void setComments(List<CommentBvo> comments) {
		this.comments = comments;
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

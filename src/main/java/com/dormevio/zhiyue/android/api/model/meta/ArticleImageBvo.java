/*
 * Article summary bean: ids, a main image and its size string, url and share text, two times in
 * seconds, three counters, a note with its author, and a separate ArticleStatBvo.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

/**
 * 文章的基本信息：编号、时间、主图与统计
 */
public class ArticleImageBvo implements Serializable {

	String id;
	String imageId;
	/**
	 * Read by splitting on 'x': "640x480" gives width 640 and height 480; a null or malformed
	 * value must be handled by the reader.
	 */
	String imgDim; // 主图尺寸 宽x高
	String url;
	String shareText;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before passing to java.util.Date, e.g. 1500 s
	 * becomes 1500000 ms.
	 */
	long articleTime; // 秒
	/**
	 * Same seconds unit as articleTime, so the two compare directly.
	 */
	long updateTime; // 秒
	/**
	 * These counters sit beside stat and are set independently, so they can differ from it.
	 */
	int read;
	int like;
	int commented;
	String note;
	/**
	 * May be null, set independently of note.
	 */
	UserInfo noteUser;
	ArticleStatBvo stat;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getImgDim() {
		return imgDim;
	}

	public void setImgDim(String imgDim) {
		this.imgDim = imgDim;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getShareText() {
		return shareText;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

	public long getArticleTime() {
		return articleTime;
	}

	public void setArticleTime(long articleTime) {
		this.articleTime = articleTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getCommented() {
		return commented;
	}

	public void setCommented(int commented) {
		this.commented = commented;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public UserInfo getNoteUser() {
		return noteUser;
	}

	public void setNoteUser(UserInfo noteUser) {
		this.noteUser = noteUser;
	}

	public ArticleStatBvo getStat() {
		return stat;
	}

	public void setStat(ArticleStatBvo stat) {
		this.stat = stat;
	}
}

/*
 * Holds what the user shares after a level-up: level name, title, text, image and url. All five
 * are plain strings with getters and setters, and they are null until set.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

/**
 * 用户升级后分享的内容
 */
public class UserGradeShareMeta implements Serializable {

	String levelName;
	String title;
	String text;
	String image;
	/**
	 * Stored as plain text, with no format check.
	 */
	String url;

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

/*
 * Holds the content of a share prompt: title, description, link, image and button texts, plus an
 * int count. All strings may be null until set.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;

/**
 * 抢单结果的分享内容，extraTime 为分享后增加的次数
 */
public class GrabShareMeta implements Serializable {

	String title;
	String desc;
	String url;
	String image;
	String button;
	/**
	 * An int, so it is never null; an absent value reads as 0.
	 */
	int extraTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public int getExtraTime() {
		return extraTime;
	}

	public void setExtraTime(int extraTime) {
		this.extraTime = extraTime;
	}
}

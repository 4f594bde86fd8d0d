/*
 * Holds a cover entry with an id, title, image id and long time, all stored as given with no
 * validation.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class CoverBvo implements Serializable {

	String id;
	String title;
	/**
	 * imageId is only an id string and does not carry the image's width or height.
	 */
	String imageId;
	long time;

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

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}

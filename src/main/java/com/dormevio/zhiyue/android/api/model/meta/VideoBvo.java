/*
 * Describes a video by url, an image id and a length in seconds; seconds is an int that is 0 when
 * never set.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class VideoBvo implements Serializable {

	String url;
	String imageId;
	int seconds;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}
}

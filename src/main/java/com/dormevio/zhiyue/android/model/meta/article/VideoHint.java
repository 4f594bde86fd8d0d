/*
 * Holds a video found in an article: the id of its preview image, the video url, and its width and
 * height.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;

/**
 * 文章中视频的截图及地址
 */
public class VideoHint implements Serializable {

	String imageId;
	String videoUrl;
	int width;
	int height;

	public VideoHint() {
	}

	public VideoHint(String imageId, String videoUrl, int width, int height) {
		this.imageId = imageId;
		this.videoUrl = videoUrl;
		this.width = width;
		this.height = height;
	}

	/**
	 * Both the image id and the url must be non-blank. Width and height are not checked, so a hint
	 * of zero size still counts as valid.
	 */
	public boolean isValid() {
		return StringUtils.isNotBlank(imageId) && StringUtils.isNotBlank(videoUrl);
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}

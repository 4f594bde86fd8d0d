/*
 * Describes an image by id, width and height.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ImageInfo implements Serializable {

	String imageId;
	int width;
	int height;

	/**
	 * The no-arg constructor leaves imageId null and both sizes at zero, so code that computes an
	 * aspect ratio from width and height must guard against dividing by zero.
	 */
	public ImageInfo() {
	}

	public ImageInfo(String imageId, int width, int height) {
		this.imageId = imageId;
		this.width = width;
		this.height = height;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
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

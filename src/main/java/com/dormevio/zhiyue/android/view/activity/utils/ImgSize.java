package com.dormevio.zhiyue.android.view.activity.utils;

/**
 * Pixel size of an image cell; a one-argument size is square.
 */
public class ImgSize {
	private final int width;
	private final int height;

	/**
	 * Square, for example ImgSize(254) is 254 by 254 px.
	 */
	public ImgSize(int size) {
		this(size, size);
	}

	public ImgSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

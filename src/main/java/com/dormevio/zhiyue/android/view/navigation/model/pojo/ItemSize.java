package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * Pixel size of a menu cell; one-argument size is square.
 */
public class ItemSize {
	private final int width;
	private final int height;

	/**
	 * Example: ItemSize(166) is 166 x 166.
	 */
	public ItemSize(int width) {
		this(width, width);
	}

	public ItemSize(int width, int height) {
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

package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * Pixel size of the picture inside a menu cell.
 */
public class ImageSize {
	private final int width;
	private final int height;

	/**
	 * Both sides are read now; the ImageSize is square when the ItemSize was built with one
	 * argument.
	 */
	public ImageSize(ItemSize size) {
		this.width = size.getWidth();
		this.height = size.getHeight();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.app.Activity;

import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * Size of a cell of the photo gallery grid: square cells, three to a row across the screen
 * width (PhotoGalleryActivity sets three columns).
 */
class GalleryItemSizeCalculater {

	static final int COLUMNS = 3;

	private GalleryItemSizeCalculater() {
	}

	static ItemSize calculate(Activity activity) {
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Integer division: 1080 px gives 360 px cells, while 1079 px gives 359 px and leaves 2 px
		// over.
		return new ItemSize(width / COLUMNS);
	}
}

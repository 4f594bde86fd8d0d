package com.dormevio.zhiyue.android.view.activity.sub.img;

import android.view.View;

/**
 * Told when an image tile is tapped; the tile's tag is its image holder
 * (model.holder.BaseImgHolder or a subclass).
 */
public interface ImgClicker {
	/**
	 * v is the tapped tile; its tag holds the tile's image holder.
	 */
	void click(View v);
}

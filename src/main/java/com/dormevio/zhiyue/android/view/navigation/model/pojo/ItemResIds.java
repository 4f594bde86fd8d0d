package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * The layout a menu cell is inflated from; it holds R.id.nav_grid_item_img and
 * R.id.nav_grid_clip_name.
 */
public class ItemResIds {
	private final int layoutId;

	/**
	 * Only the layout is held; the cell's view ids are fixed by that layout.
	 */
	public ItemResIds(int layoutId) {
		this.layoutId = layoutId;
	}

	public int getLayoutId() {
		return layoutId;
	}
}

package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;

/**
 * Image tile of the album grid: adds the mark shown over a selected picture.
 */
public class NumberHolder extends ComImgHolder {

	/**
	 * photo_item_select, the mark over a selected picture. It is null when the layout lacks it.
	 */
	private View gridSelect;

	public View getGridSelect() {
		return gridSelect;
	}

	public void setGridSelect(View gridSelect) {
		this.gridSelect = gridSelect;
	}
}

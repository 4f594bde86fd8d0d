package com.dormevio.zhiyue.android.view.commen;

import android.view.View;

/**
 * Builds the holder of a list row when the row is inflated; the holder is kept as the row's tag.
 */
public interface GenericListHolderView {
	/**
	 * Builds the holder for a row that has no view type.
	 */
	GenericListController.BaseHolderView genericHolderView(View convertView);

	/**
	 * @param viewType
	 *            the layout the row was inflated from
	 */
	GenericListController.BaseHolderView genericHolderView(View convertView, int viewType);
}

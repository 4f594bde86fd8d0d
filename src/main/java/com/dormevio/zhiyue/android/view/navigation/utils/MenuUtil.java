package com.dormevio.zhiyue.android.view.navigation.utils;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;

/**
 * How a column shows in the sliding menu.
 */
public class MenuUtil {
	/**
	 * A splitter column is a section title; every other column (untyped included) is a menu item.
	 */
	public static MenuItemView.ItemType getMenuItemTypeByClip(ClipMeta.ColumnType type) {
		// Compared by identity, so a null type falls through to ITEM without error.
		if (type == ClipMeta.ColumnType.splitter) {
			return MenuItemView.ItemType.SPLITTER;
		}
		return MenuItemView.ItemType.ITEM;
	}
}

package com.dormevio.zhiyue.android.view.activity.fixnav.more;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * One row of the "more" list: a column and the kind of column it is.
 */
public class MoreItemMeta {
	private final ClipMeta meta;

	public MoreItemMeta(ClipMeta meta) {
		this.meta = meta;
	}

	public ClipMeta getMeta() {
		return meta;
	}

	/**
	 * The column's type; null when the column carries an unknown type.
	 */
	public ClipMeta.ColumnType getType() {
		// A null column also gives null, the same as an unknown type.
		return meta == null ? null : meta.getColumnType();
	}
}

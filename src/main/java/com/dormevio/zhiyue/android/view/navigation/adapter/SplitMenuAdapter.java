/*
 * Exposes one page of a ClipMetaPage to a GridView: positions are local to the page, and
 * ClipMetaPage maps position p on page n to column n * pageSize + p, e.g. page size 9, page 1,
 * position 2 gives column 11.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.controller.ClipMetaPage;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;

/**
 * The columns of one page of a paged grid menu.
 */
public class SplitMenuAdapter extends AbstractMenuAdapter {
	private final ClipMetaPage clips;
	private final int page;

	public SplitMenuAdapter(MenuAdapterContext menuContext, ClipMetaPage clips, int page) {
		super(menuContext);
		this.clips = clips;
		this.page = page;
	}

	@Override
	public int getCount() {
		// The last page may hold fewer columns than the page size.
		return clips.getCount(page);
	}

	@Override
	public ClipMeta getClipMeta(int position) {
		return clips.getClipMeta(page, position);
	}
}

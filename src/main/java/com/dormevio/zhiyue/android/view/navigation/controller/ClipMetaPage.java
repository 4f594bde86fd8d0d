package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;

/**
 * The app's columns cut into pages of pageSize; a null list has no pages.
 */
public class ClipMetaPage {
	private ClipMetaList appClips;
	private final int pageSize;

	public ClipMetaPage(ClipMetaList appClips, int pageSize) {
		this.appClips = appClips;
		this.pageSize = pageSize;
	}

	public void setAppClips(ClipMetaList appClips) {
		this.appClips = appClips;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getClipCount() {
		return appClips == null ? 0 : appClips.size();
	}

	public int getPageCount() {
		int count = getClipCount();
		// Rounds up: 10 columns in pages of 9 make 2 pages. A pageSize of 0 throws
		// ArithmeticException.
		return count / pageSize + (count % pageSize == 0 ? 0 : 1);
	}

	/**
	 * Columns on a page: pageSize, except on the last page.
	 */
	public int getCount(int page) {
		int rest = getClipCount() - page * pageSize;
		// With 10 columns in pages of 9, page 1 holds 1 and page 2 holds 0; a negative rest is
		// clamped to 0.
		return Math.max(0, Math.min(pageSize, rest));
	}

	public ClipMeta getClipMeta(int page, int position) {
		// Maps page and in-page position to the flat list: page 1, position 0 with size 9 is index
		// 9.
		return appClips.get(page * pageSize + position);
	}
}

package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

import java.util.ArrayList;

/**
 * One album (a folder of the device's pictures): its name, its pictures newest first, and the
 * first of them as cover.
 */
class AlbumItem {

	private final String name;

	/**
	 * Pictures are kept in the order added. queryAlbums adds newest first, so index 0 is the
	 * newest and serves as cover.
	 */
	private final ArrayList<ImageDraftImpl> imgList = new ArrayList<ImageDraftImpl>();

	AlbumItem(String name) {
		this.name = name;
	}

	void add(ImageDraftImpl image) {
		imgList.add(image);
	}

	public String getName() {
		return name;
	}

	/** Local path of the album's cover, or null for an empty album. */
	public String getCoverImgSrc() {
		return imgList.isEmpty() ? null : imgList.get(0).getPath();
	}

	/**
	 * Returns the live list, not a copy. Changes made through it change the album.
	 */
	public ArrayList<ImageDraftImpl> getImgList() {
		return imgList;
	}
}

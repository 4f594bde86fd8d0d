/*
 * One image in a draft, built either from a path with a local flag or from an already uploaded
 * ImageInfo.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

/**
 * 草稿中的一张图片
 */
public class ImageDraftImpl extends LocalImgInfo {

	public ImageDraftImpl() {
	}

	public ImageDraftImpl(String path, boolean local) {
		this.path = path;
		this.local = local;
	}

	public ImageDraftImpl(ImageInfo imageInfo) {
		// An uploaded image keeps its image id in path with local false and copies its size;
		// rotate stays 0.
		this(imageInfo.getImageId(), false);
		this.width = imageInfo.getWidth();
		this.height = imageInfo.getHeight();
	}
}

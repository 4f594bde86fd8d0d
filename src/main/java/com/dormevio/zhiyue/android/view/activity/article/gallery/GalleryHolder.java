/*
 * Looks up the gallery_image view of a cell once, in the constructor, and keeps it for later
 * reads.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

/**
 * The picture of a gallery cell.
 */
public class GalleryHolder {
	final ImageView imageView;

	public GalleryHolder(View view) {
		this.imageView = (ImageView) view.findViewById(R.id.gallery_image);
	}
}

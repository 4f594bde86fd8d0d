/*
 * Holds the views of one album row and the album it shows. It only stores what its setters are
 * given, so callers must fill every field before reading it.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder of an album_item row: cover, album name, picture count and the album shown.
 */
class AlbumHolder {

	private ImageView image;

	private TextView text;

	private TextView itemCountText;

	/**
	 * Kept beside the views so code that has only the row's holder can still reach the album;
	 * nothing here keeps it in step with the views.
	 */
	private AlbumItem albumItem;

	public ImageView getImage() {
		return image;
	}

	public void setImage(ImageView image) {
		this.image = image;
	}

	public TextView getText() {
		return text;
	}

	public void setText(TextView text) {
		this.text = text;
	}

	public TextView getItemCountText() {
		return itemCountText;
	}

	public void setItemCountText(TextView itemCountText) {
		this.itemCountText = itemCountText;
	}

	public AlbumItem getAlbumItem() {
		return albumItem;
	}

	public void setAlbumItem(AlbumItem albumItem) {
		this.albumItem = albumItem;
	}
}

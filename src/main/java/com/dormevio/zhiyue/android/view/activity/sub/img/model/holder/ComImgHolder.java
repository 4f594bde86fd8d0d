package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.view.View;
import android.widget.TextView;

/**
 * Image tile of the photo_item layout: the clickable frame that is sized to the tile, and the
 * selection number shown over the picture.
 */
public class ComImgHolder extends BaseImgHolder {

	/**
	 * photo_item_frame. This view, not the image view, is sized to the tile.
	 */
	private View item;

	/**
	 * photo_item_number, which shows the picture's place in the selection.
	 */
	private TextView number;

	public View getItem() {
		return item;
	}

	public void setItem(View item) {
		this.item = item;
	}

	public TextView getNumber() {
		return number;
	}

	public void setNumber(TextView number) {
		this.number = number;
	}
}

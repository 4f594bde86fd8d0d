package com.dormevio.zhiyue.android.view.activity.sub.img.model.holder;

import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

/**
 * View holder of one image tile: the image it shows and the view it is drawn in.
 */
public class BaseImgHolder {

	/**
	 * The image this tile shows. A click handler reads it through the tile's tag to know what was
	 * tapped.
	 */
	private ImageDraftImpl src;

	private ImageView img;

	public ImageDraftImpl getSrc() {
		return src;
	}

	public void setSrc(ImageDraftImpl src) {
		this.src = src;
	}

	public ImageView getImg() {
		return img;
	}

	public void setImg(ImageView img) {
		this.img = img;
	}
}

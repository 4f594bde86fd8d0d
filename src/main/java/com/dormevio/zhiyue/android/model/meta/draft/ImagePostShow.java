/*
 * Pairs a draft image with the Android ImageView showing it while posting; it holds only these two
 * references, has no logic and is not Serializable.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

import android.widget.ImageView;

/**
 * 上传中显示的图片及其视图
 */
public class ImagePostShow {

	ImageDraftImpl imageDraft;
	ImageView imageView;

	public ImageDraftImpl getImageDraft() {
		return imageDraft;
	}

	public void setImageDraft(ImageDraftImpl imageDraft) {
		this.imageDraft = imageDraft;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}
}

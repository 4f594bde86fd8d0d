package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

/**
 * The images of a message-centre row, which sit to the right of the sender's avatar.
 */
public class VipMessageImageView extends CommentImageView {
	/** the avatar column and the row's paddings, in dp */
	private static final int MARGIN_OUT_DP = 75;

	public VipMessageImageView(View parent, Context context, ZhiyueScopedImageFetcher scopedImageFetcher,
			ZhiyueApplication application) {
		super(parent, context, scopedImageFetcher, application);
	}

	public void setImages(String[] images) {
		// MARGIN_OUT_DP covers the avatar column and paddings beside the images.
		setImages(images, MARGIN_OUT_DP);
	}
}

package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * Share data of a shop; the share text already names the shop, its comment and the link.
 */
public class ShopShareInfo extends ShareInfo {

	public ShopShareInfo(String detail, String title, String itemId, String shareText, int shareImageIndex,
			String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap, int shareType, String description,
			String couponId, String appName) {
		// itemId fills both the third and the fourth argument of the parent constructor.
		super(detail, title, itemId, itemId, shareText, shareImageIndex, shareUrl, candiateImages, shareBitmap,
				shareType, description, couponId, appName);
	}

	/**
	 * The share text is sent alone, because it already holds the shop, its comment and the link.
	 */
	@Override
	public String buildMessageBody() {
		return getShareText();
	}
}

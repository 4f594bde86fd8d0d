package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * Share data of a coupon; the share text already names the coupon, its shop and the link.
 */
public class CouponShareInfo extends ShareInfo {

	/**
	 * The fourth argument to the parent is always empty for a coupon share.
	 */
	public CouponShareInfo(String detail, String title, String articleId, String shareText, int shareImageIndex,
			String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap, int shareType, String description,
			String couponId, String appName) {
		super(detail, title, articleId, "", shareText, shareImageIndex, shareUrl, candiateImages, shareBitmap,
				shareType, description, couponId, appName);
	}

	/**
	 * The share text is sent as it is, with no title or URL added, because it already names the
	 * coupon, its shop and the link.
	 */
	@Override
	public String buildMessageBody() {
		return getShareText();
	}
}

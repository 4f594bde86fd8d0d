/*
 * Carries the share data of a service or second-hand item, and builds its message from the title,
 * share text and link.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * Share data of a service or second-hand item.
 */
public class ServiceShareInfo extends ShareInfo {

	public ServiceShareInfo(String detail, String title, String id, String itemId, String shareText,
			int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap, String appName) {
		// Both the id and the item id are passed through as given. The type is fixed to
		// SHARE_TYPE_SEVICE, and description and coupon id are left empty or null.
		super(detail, title, id, itemId, shareText, shareImageIndex, shareUrl, candiateImages, shareBitmap,
				SHARE_TYPE_SEVICE, "", null, appName);
	}

	@Override
	public String buildMessageBody() {
		// The message is the title, share text and link, each joined by one space and skipped when
		// blank. A title "Bike" with link "u" gives "Bike u", and a title alone gives "Bike " with
		// a trailing space.
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getTitle()))
			sb.append(getTitle()).append(" ");
		if (StringUtils.isNotBlank(getShareText()))
			sb.append(getShareText()).append(" ");
		if (StringUtils.isNotBlank(getShareUrl()))
			sb.append(getShareUrl());
		return sb.toString();
	}
}

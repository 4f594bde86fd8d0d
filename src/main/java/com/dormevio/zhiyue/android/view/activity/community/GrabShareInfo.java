/*
 * Carries the share data of a grab, or of a win in one, and builds its plain-text message from the
 * title, share text and link.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * Share data of a grab (lucky draw), or of a win in one.
 */
public class GrabShareInfo extends ShareInfo {

	public GrabShareInfo(String title, String articleId, String shareText, int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, String appName, boolean win) {
		// The win flag only picks between SHARE_TYPE_GRAB_WIN and SHARE_TYPE_GRAB. Detail and
		// description are passed as empty strings, and the bitmap and coupon id as null.
		super("", title, articleId, "", shareText, shareImageIndex, shareUrl, candiateImages, null,
				win ? SHARE_TYPE_GRAB_WIN : SHARE_TYPE_GRAB, "", null, appName);
	}

	@Override
	public String buildMessageBody() {
		// Parts are joined by one space each, and a blank part is skipped. With title "A", a blank
		// text and link "u" the body is "A u". With only a title it is "A " and keeps the trailing
		// space.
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

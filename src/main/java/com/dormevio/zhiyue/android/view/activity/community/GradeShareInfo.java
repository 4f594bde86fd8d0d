/*
 * Carries the share data of a grade and builds its message from the share text and the link only.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * Share data of the user's new grade.
 */
public class GradeShareInfo extends ShareInfo {

	public GradeShareInfo(String title, String shareText, int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, String appName) {
		// No article id or item id is passed here, so this share is tied to no post.
		super("", title, "", "", shareText, shareImageIndex, shareUrl, candiateImages, null, SHARE_TYPE_GRADE, "",
				null, appName);
	}

	@Override
	public String buildMessageBody() {
		// Any title is left out. With text "T" and link "u" the body is "T u". If the link is
		// blank the body keeps a trailing space, and if both are blank it is empty.
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getShareText()))
			sb.append(getShareText()).append(" ");
		if (StringUtils.isNotBlank(getShareUrl()))
			sb.append(getShareUrl());
		return sb.toString();
	}
}

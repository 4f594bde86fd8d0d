/*
 * Carries the share data of a user's page and builds its message from the title, share text and
 * link.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * Share data of a user's home page.
 */
public class UserShareInfo extends ShareInfo {

	public UserShareInfo(String title, String userId, String shareText, int shareImageIndex, String shareUrl,
			List<ImageInfo> candiateImages, String appName) {
		// The user id goes in the article-id slot, the item id is left empty and the type is fixed
		// to SHARE_TYPE_USER.
		super("", title, userId, "", shareText, shareImageIndex, shareUrl, candiateImages, null, SHARE_TYPE_USER, "",
				null, appName);
	}

	@Override
	public String buildMessageBody() {
		// Non-blank parts are joined with single spaces. A title "Ann" with text "hi" and link "u"
		// gives "Ann hi u". If the link is blank the body keeps a trailing space.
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

/*
 * Share data for an article or post: the share type is fixed to article, and the short message
 * text is built from the title, share text and link, followed by an app-name credit.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.List;

/**
 * Share data of an article (or post).
 */
public class ArticleShareInfo extends ShareInfo {

	public ArticleShareInfo(String detail, String title, String articleId, String articleItemId, String shareText,
			int shareImageIndex, String shareUrl, List<ImageInfo> candiateImages, Bitmap shareBitmap, String appName) {
		// The share type is fixed to SHARE_TYPE_ARTICLE, and an empty string and null are passed
		// as constants for the two parameters before appName.
		super(detail, title, articleId, articleItemId, shareText, shareImageIndex, shareUrl, candiateImages, shareBitmap,
				SHARE_TYPE_ARTICLE, "", null, appName);
	}

	/**
	 * Title, text and link, e.g. for a short message.
	 */
	@Override
	public String buildMessageBody() {
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getTitle()))
			sb.append(getTitle()).append(" ");
		if (StringUtils.isNotBlank(getShareText()))
			sb.append(getShareText()).append(" ");
		if (StringUtils.isNotBlank(getShareUrl()))
			sb.append(getShareUrl());
		// The credit is appended even when all three parts are blank. For example, title "A",
		// blank text and link "u" give "A u（分享自" + app name + "）".
		sb.append("（分享自").append(getAppName()).append("）");
		return sb.toString();
	}
}

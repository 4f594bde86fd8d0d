package com.dormevio.zhiyue.android.view.activity.community;

import com.dormevio.zhiyue.android.utils.StringUtils;

/**
 * Share data of the app itself (its download page and logo).
 */
public class AppShareInfo extends ShareInfo {

	public AppShareInfo(String shareTitle, String shareText, String imageUrl, String shareUrl, String sms, String email,
			String appName) {
		super(shareTitle, shareText, imageUrl, shareUrl, sms, email, appName);
	}

	/**
	 * The short message text the server gave for the app, or else the share text and link.
	 */
	@Override
	public String buildMessageBody() {
		// Text from the server replaces everything else. Otherwise, text "Hi" and url "u" give "Hi
		// u". When both are blank, the result is empty.
		if (StringUtils.isNotBlank(getSms()))
			return getSms();
		StringBuilder sb = new StringBuilder();
		if (StringUtils.isNotBlank(getShareText()))
			sb.append(getShareText()).append(" ");
		if (StringUtils.isNotBlank(getShareUrl()))
			sb.append(getShareUrl());
		return sb.toString();
	}
}

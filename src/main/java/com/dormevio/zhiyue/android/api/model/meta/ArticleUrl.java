/*
 * Bean holding one url string, shareExtScore, which may be null when unset.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.io.Serializable;

public class ArticleUrl implements Serializable {

	String shareExtScore; // 分享得积分的说明页

	public String getShareExtScore() {
		return shareExtScore;
	}

	public void setShareExtScore(String shareExtScore) {
		this.shareExtScore = shareExtScore;
	}
}

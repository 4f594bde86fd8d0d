/*
 * Holds one share's article id, type, target and text, fixed at construction, plus an errCode that
 * starts as ERR_CODE_WAITING and is replaced through setErrCode once a result comes back.
 */
package com.dormevio.zhiyue.android.utils.Share;

/**
 * 一次分享到微信的记录：微信返回后按文章id找到它，记下结果（errCode）
 */
public class ShareWX {

	/**
	 * 还没有收到微信的结果
	 */
	public static final String ERR_CODE_WAITING = "-99";

	final String articleId;
	final String type;
	final String target;
	final String shareText;
	/**
	 * Stays at the waiting value until setErrCode runs, so comparing with ERR_CODE_WAITING tells a
	 * pending share from a finished one.
	 */
	String errCode = ERR_CODE_WAITING;

	public ShareWX(String articleId, String type, String target, String shareText) {
		this.articleId = articleId;
		this.type = type;
		this.target = target;
		this.shareText = shareText;
	}

	public String getArticleId() {
		return articleId;
	}

	/**
	 * 分享的类型（ShareInfo的分享类型）
	 */
	public String getType() {
		return type;
	}

	/**
	 * 分享到的平台
	 */
	public String getTarget() {
		return target;
	}

	public String getShareText() {
		return shareText;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
}

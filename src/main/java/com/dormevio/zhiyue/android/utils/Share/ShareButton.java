/*
 * Immutable description of one share target: which target it is, its label and icon, and the
 * vender tag used to route or report the share. All fields are set once in the constructor.
 */
package com.dormevio.zhiyue.android.utils.Share;

/**
 * 分享面板上的一个目标
 */
public class ShareButton {

	public enum Target {
		WEIXIN, WEIXIN_TIMELINE, QQ, SINA_WEIBO, TENGXUN_WEIBO, RENREN, SMS, EMAIL, COPY_LINK
	}

	final Target target;
	final String name;
	final int iconRes;
	/**
	 * 对应的第三方平台（Vender的标识），没有时为null
	 */
	final String venderTag;

	public ShareButton(Target target, String name, int iconRes, String venderTag) {
		this.target = target;
		this.name = name;
		this.iconRes = iconRes;
		this.venderTag = venderTag;
	}

	public Target getTarget() {
		return target;
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getVenderTag() {
		return venderTag;
	}
}

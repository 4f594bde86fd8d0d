/*
 * Builds the lists of share targets for the various share panels. button maps each target to its
 * label, icon and vender tag. list builds the buttons in the order given, so each public method's
 * fixed set of targets is shown in that order. Every call creates fresh ShareButton objects.
 */
package com.dormevio.zhiyue.android.utils.Share;

import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.Vender;

import java.util.ArrayList;
import java.util.List;

/**
 * 各处分享面板上的目标
 */
public class ShareTargetList {

	final Context context;

	public ShareTargetList(Context context) {
		this.context = context;
	}

	static ShareButton button(ShareButton.Target target) {
		switch (target) {
		// WeChat chat and Moments share one icon and vender tag; only the target tells them apart.
		case WEIXIN:
			return new ShareButton(target, "微信好友", R.drawable.icon_sns_weixin, Vender.WEIXIN_TAG);
		case WEIXIN_TIMELINE:
			return new ShareButton(target, "朋友圈", R.drawable.icon_sns_weixin, Vender.WEIXIN_TAG);
		case QQ:
			return new ShareButton(target, "QQ", R.drawable.icon_sns_qq, Vender.QQ_TAG);
		case SINA_WEIBO:
			return new ShareButton(target, "新浪微博", R.drawable.icon_sns_sina, Vender.SINA_WEIBO_TAG);
		case TENGXUN_WEIBO:
			return new ShareButton(target, "腾讯微博", R.drawable.icon_sns_tenxunweibo, Vender.TENGXUN_WEIBO_TAG);
		case RENREN:
			return new ShareButton(target, "人人网", R.drawable.icon_sns_renren, Vender.RENREN_TAG);
		case SMS:
			// SMS, email and copy-link are handled locally, so they carry a null vender tag.
			return new ShareButton(target, "短信", R.drawable.icon_share_article, null);
		case EMAIL:
			return new ShareButton(target, "邮件", R.drawable.icon_share_article, null);
		// Of the nine targets, only COPY_LINK reaches default.
		default:
			return new ShareButton(target, "复制链接", R.drawable.icon_share_article, null);
		}
	}

	static List<ShareButton> list(ShareButton.Target... targets) {
		// Sized to the target count; a target listed twice gives two buttons.
		List<ShareButton> list = new ArrayList<ShareButton>(targets.length);
		for (ShareButton.Target target : targets) {
			list.add(button(target));
		}
		return list;
	}

	/**
	 * 分享文章（以及帖子、商品、优惠券等）
	 */
	public List<ShareButton> getArticleSahreList() {
		// Eight targets: every target except email.
		return list(ShareButton.Target.WEIXIN, ShareButton.Target.WEIXIN_TIMELINE, ShareButton.Target.QQ,
				ShareButton.Target.SINA_WEIBO, ShareButton.Target.TENGXUN_WEIBO, ShareButton.Target.RENREN,
				ShareButton.Target.SMS, ShareButton.Target.COPY_LINK);
	}

	/**
	 * 推荐应用
	 */
	public List<ShareButton> getAppSahreList() {
		// Six targets, including email but not Tencent Weibo, Renren or copy-link.
		return list(ShareButton.Target.WEIXIN, ShareButton.Target.WEIXIN_TIMELINE, ShareButton.Target.QQ,
				ShareButton.Target.SINA_WEIBO, ShareButton.Target.SMS, ShareButton.Target.EMAIL);
	}

	/**
	 * 二手发布后的分享
	 */
	public List<ShareButton> getSecondHandShareList() {
		// Only the two WeChat targets and QQ.
		return list(ShareButton.Target.WEIXIN, ShareButton.Target.WEIXIN_TIMELINE, ShareButton.Target.QQ);
	}

	/**
	 * 界面中内嵌的分享按钮
	 */
	public List<ShareButton> getShareListInActivity() {
		return list(ShareButton.Target.WEIXIN, ShareButton.Target.WEIXIN_TIMELINE, ShareButton.Target.QQ,
				ShareButton.Target.SINA_WEIBO);
	}
}

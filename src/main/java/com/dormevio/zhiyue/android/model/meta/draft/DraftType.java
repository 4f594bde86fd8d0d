package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 草稿的种类，各存一份
 */
public enum DraftType {

	/**
	 * Each constant selects a single stored slot, so two drafts of the same type cannot be kept at
	 * once.
	 */
	TOUGAO, // 发帖
	ARTICLE, // 发文章
	SECOND_HAND, // 二手
	TEXT_COMMENT, // 文字评论
	AUDIO_COMMENT, // 语音评论
	TEXT_IMAGE_COMMENT, // 图文评论
}

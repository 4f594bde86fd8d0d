package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;
import java.util.Map;

/**
 * A screen that can show another column's feed in place.
 */
public interface IReLoadableMainActivity {

	/**
	 * Where a feed's cards come from.
	 */
	enum DataType {
		CLIP_FEED, // 栏目内容
		USER_FEED, // 用户动态
		MYLIKE_FEED, // 我的收藏
		CUTT_USER_DATA_LIKE, // 用户喜欢的
		CUTT_USER_DATA_COMMENT, // 用户评论的
		CUTT_USER_DATA_POST; // 用户发表的
	}

	/**
	 * Most arguments mirror the MainMeta fields of the same names; lbs and privated come through
	 * as they are given.
	 */
	void reload(CardLink.ShowType showType, String title, DataType dataType,
			String clipId, String tagId, int sub, boolean lbs,
			boolean privated, boolean remote, List<ClipMeta.Tag> tags,
			boolean hideOpenMenu, Map<String, String> params);
}

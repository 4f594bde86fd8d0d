/*
 * Holds the settings of one feed screen as public fields with bean accessors, and is Serializable
 * and Cloneable so it can be stored or copied whole. clone gives a copy with its own tags list and
 * params map. reset rewrites the fields that pick which feed is shown in one call and returns the
 * same object for chaining. Two values are derived rather than stored: the key for the last
 * refresh time, built from clipId and tag, and the group-buy check, read from params.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a main feed screen shows: the column, its tag, data and show type, and a pending jump
 * (push notice) carried in from the start.
 */
public class MainMeta implements Serializable, Cloneable {
	/**
	 * Fixed version id; if it changes, instances serialized under the old value can no longer be
	 * deserialized.
	 */
	private static final long serialVersionUID = 1L;

	public CardLink.ShowType showType;
	public IReLoadableMainActivity.DataType dataType;
	public String clipId;
	public String tag;
	public String title;
	public int sub;
	public boolean lbs;
	public boolean main;
	public boolean privated;
	public boolean isRemote;
	public boolean hideOpenMenu;
	public List<ClipMeta.Tag> tags;
	/**
	 * Free-form extra query values; isProductGroup reads the "streetType" key from it.
	 */
	public Map<String, String> params;
	public String userId;
	// 待跳转的推送消息
	public String noticeType;
	public String noticeJson;

	public MainMeta() {
	}

	@Override
	public MainMeta clone() {
		MainMeta meta;
		try {
			// super.clone copies every field as is, so without the next steps the copy would share
			// the same list and map objects.
			meta = (MainMeta) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen while the class implements Cloneable; it is rethrown unchecked so
			// callers need no try block.
			throw new IllegalStateException(e);
		}
		// New collections keep adds and removes on the copy away from the original, but the Tag
		// objects inside are still shared.
		if (tags != null)
			meta.tags = new ArrayList<ClipMeta.Tag>(tags);
		if (params != null)
			meta.params = new HashMap<String, String>(params);
		return meta;
	}

	/**
	 * Stores the given list and map references without copying them, and leaves main, isRemote,
	 * hideOpenMenu, userId and the notice fields unchanged.
	 */
	public MainMeta reset(String clipId, String tag, String title,
			IReLoadableMainActivity.DataType dataType, CardLink.ShowType showType,
			boolean privated, List<ClipMeta.Tag> tags, int sub, boolean lbs,
			Map<String, String> params) {
		this.clipId = clipId;
		this.tag = tag;
		this.title = title;
		this.dataType = dataType;
		this.showType = showType;
		this.privated = privated;
		this.tags = tags;
		this.sub = sub;
		this.lbs = lbs;
		this.params = params;
		return this;
	}

	/**
	 * The name the feed's last refresh time is stored under: the clip, and the tag when one is
	 * chosen.
	 */
	public String getCurLastUpdateName() {
		// With clipId "c1", a blank tag gives "c1" and tag "hot" gives "c1_hot", so each tag of a
		// clip keeps its own refresh time.
		if (StringUtils.isBlank(tag))
			return clipId;
		return clipId + "_" + tag;
	}

	/**
	 * 是否是拼团类型
	 */
	public boolean isProductGroup() {
		// A null map or a missing key gives false; only the exact string "2" matches, so "02" does
		// not.
		return params != null && "2".equals(params.get("streetType"));
	}

	public CardLink.ShowType getShowType() {
		return showType;
	}

	public void setShowType(CardLink.ShowType showType) {
		this.showType = showType;
	}

	public IReLoadableMainActivity.DataType getDataType() {
		return dataType;
	}

	public void setDataType(IReLoadableMainActivity.DataType dataType) {
		this.dataType = dataType;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSub() {
		return sub;
	}

	public void setSub(int sub) {
		this.sub = sub;
	}

	public boolean isLbs() {
		return lbs;
	}

	public void setLbs(boolean lbs) {
		this.lbs = lbs;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public boolean isPrivated() {
		return privated;
	}

	public void setPrivated(boolean privated) {
		this.privated = privated;
	}

	public boolean isRemote() {
		return isRemote;
	}

	public void setRemote(boolean isRemote) {
		this.isRemote = isRemote;
	}

	public boolean isHideOpenMenu() {
		return hideOpenMenu;
	}

	/**
	 * Unlike the other setters, this one returns this so it can be chained after reset.
	 */
	public MainMeta setHideOpenMenu(boolean hideOpenMenu) {
		this.hideOpenMenu = hideOpenMenu;
		return this;
	}

	public List<ClipMeta.Tag> getTags() {
		return tags;
	}

	public void setTags(List<ClipMeta.Tag> tags) {
		this.tags = tags;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public String getNoticeJson() {
		return noticeJson;
	}

	public void setNoticeJson(String noticeJson) {
		this.noticeJson = noticeJson;
	}
}

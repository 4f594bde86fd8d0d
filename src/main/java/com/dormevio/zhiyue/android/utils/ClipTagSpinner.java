/*
 * Shows the tags of one clip in a Spinner, with position 0 reserved for "all" or, when the clip
 * requires a tag, a prompt. setClipId looks the clip up in the app's clip list, copies its tags
 * and installs a fresh adapter, so it must run before setClipTagPos or the getters mean anything.
 * clear empties both the tags and the adapter. Spinner position p maps to tags[p-1].
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.widget.Spinner;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择栏目下的二级栏目（标签）。第一项为“全部”（不选标签），必须选标签的栏目为“请选择”
 */
public class ClipTagSpinner {

	static final String ALL = "全部";
	static final String PROMPT = "请选择";

	final Activity activity;
	final Spinner spinner;
	final ClipMetaList appClips;
	final List<ClipMeta.Tag> tags = new ArrayList<ClipMeta.Tag>();
	boolean noneAll = false;

	public ClipTagSpinner(Activity activity, Spinner spinner, ClipMetaList appClips) {
		this.activity = activity;
		this.spinner = spinner;
		this.appClips = appClips;
	}

	/**
	 * 换成该栏目的标签。select为true时选中第一项
	 */
	public void setClipId(String clipId, boolean select, boolean noneAll) {
		this.noneAll = noneAll;
		// Cleared first, so an unknown id or a clip without tags leaves only the first item.
		tags.clear();
		ClipMeta clip = appClips != null ? appClips.getClip(clipId) : null;
		if (clip != null && clip.getTags() != null) {
			tags.addAll(clip.getTags());
		}
		String[] names = new String[tags.size() + 1];
		// e.g. a clip with tags A and B gives {"全部","A","B"}, or {"请选择","A","B"} when noneAll is
		// set.
		names[0] = noneAll ? PROMPT : ALL;
		for (int i = 0; i < tags.size(); i++) {
			names[i + 1] = tags.get(i).getName();
		}
		spinner.setAdapter(new ClipSpinAdapter(activity, android.R.layout.simple_spinner_item, names,
				activity.getLayoutInflater(), activity.getResources(), spinner, true));
		if (select) {
			spinner.setSelection(0);
		}
	}

	public void setClipTagPos(String tagId) {
		int pos = 0;
		if (tagId != null) {
			for (int i = 0; i < tags.size(); i++) {
				if (tagId.equals(tags.get(i).getId())) {
					pos = i + 1;
					break;
				}
			}
		}
		// The count check keeps setSelection off an empty adapter: after clear() the count is 0,
		// so even pos 0 is skipped.
		if (spinner.getAdapter() != null && pos < spinner.getAdapter().getCount()) {
			spinner.setSelection(pos);
		}
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}

	/**
	 * 清空标签
	 */
	public void clear() {
		tags.clear();
		spinner.setAdapter(new ClipSpinAdapter(activity, android.R.layout.simple_spinner_item, new String[0],
				activity.getLayoutInflater(), activity.getResources(), spinner, true));
	}

	public boolean haveClipTag() {
		return !tags.isEmpty();
	}

	ClipMeta.Tag selected() {
		int pos = spinner.getSelectedItemPosition();
		// Position 0, -1 or one past the list gives null, so getClipTagId returns null and
		// getClipTagName returns "" when no tag is picked.
		return pos > 0 && pos <= tags.size() ? tags.get(pos - 1) : null;
	}

	public String getClipTagId() {
		ClipMeta.Tag tag = selected();
		return tag != null ? tag.getId() : null;
	}

	public String getClipTagName() {
		ClipMeta.Tag tag = selected();
		return tag != null ? tag.getName() : "";
	}
}

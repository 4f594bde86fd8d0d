/*
 * Wraps a Spinner whose position 0 is a prompt and whose positions 1..n are the kept clips, so
 * spinner position p maps to clips[p-1]. The constructor fixes the list once. getClipArray gives
 * the names for the adapter the caller installs through setAdapter. setClipPos and the getters
 * rely on that adapter listing those names in the same order.
 */
package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖时选择栏目：第一项为“请选择栏目”，其后为可发帖的栏目
 */
public class ClipSpinner {

	public interface ClipCallback {
		/**
		 * 返回true的栏目不出现在列表中
		 */
		boolean filter(ClipMeta clipMeta);
	}

	static final String PROMPT = "请选择栏目";

	final Spinner spinner;
	/**
	 * Filled only by the constructor, in input order. Null entries and clips the callback filters
	 * out are skipped; a null callback keeps every non-null clip.
	 */
	final List<ClipMeta> clips = new ArrayList<ClipMeta>();

	public ClipSpinner(Spinner spinner, List<ClipMeta> appClips, ClipCallback callback) {
		this.spinner = spinner;
		if (appClips != null) {
			for (ClipMeta clip : appClips) {
				if (clip != null && (callback == null || !callback.filter(clip))) {
					clips.add(clip);
				}
			}
		}
	}

	/**
	 * 列表中显示的名字，与位置一一对应
	 */
	public String[] getClipArray() {
		String[] names = new String[clips.size() + 1];
		names[0] = PROMPT;
		for (int i = 0; i < clips.size(); i++) {
			names[i + 1] = clips.get(i).getName();
		}
		return names;
	}

	public void setAdapter(SpinnerAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}

	/**
	 * 选中该栏目，找不到时选“请选择栏目”
	 */
	public void setClipPos(String clipId) {
		// A null or unknown id leaves pos at 0, the prompt.
		int pos = 0;
		if (clipId != null) {
			for (int i = 0; i < clips.size(); i++) {
				if (clipId.equals(clips.get(i).getId())) {
					pos = i + 1;
					break;
				}
			}
		}
		spinner.setSelection(pos);
	}

	ClipMeta selected() {
		int pos = spinner.getSelectedItemPosition();
		// Position 0 (the prompt), -1 (nothing selected) or any position past the list yields
		// null.
		return pos > 0 && pos <= clips.size() ? clips.get(pos - 1) : null;
	}

	public String getClipId() {
		ClipMeta clip = selected();
		return clip != null ? clip.getId() : null;
	}

	public String getClipName() {
		ClipMeta clip = selected();
		return clip != null ? clip.getName() : "";
	}

	/**
	 * 选中的栏目必须选二级栏目
	 */
	public boolean getClipIsNoneAll() {
		ClipMeta clip = selected();
		// False when no clip is selected.
		return clip != null && clip.isNoneAll();
	}
}

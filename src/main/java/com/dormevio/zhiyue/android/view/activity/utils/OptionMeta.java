package com.dormevio.zhiyue.android.view.activity.utils;

/**
 * One option of an action sheet: its text and the tag the chosen row carries back.
 */
public class OptionMeta {
	private final String name;
	/**
	 * Returned with the chosen row, so callers tell options apart without comparing text.
	 */
	private final int tag;

	public OptionMeta(String name, int tag) {
		this.name = name;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public int getTag() {
		return tag;
	}
}

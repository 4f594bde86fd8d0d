/*
 * Records a clip id with a millisecond time and renders that time as the label shown on
 * pull-to-refresh.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.utils.DateUtils;

import java.io.Serializable;

/**
 * 栏目的最后更新时间（毫秒）
 */
public class LastUpdateTime implements Serializable {

	String clipId;
	long time;

	public LastUpdateTime() {
	}

	public LastUpdateTime(String clipId, long time) {
		this.clipId = clipId;
		this.time = time;
	}

	public String getClipId() {
		return clipId;
	}

	public void setClipId(String clipId) {
		this.clipId = clipId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/** 下拉刷新上显示的文字 */
	@Override
	public String toString() {
		// A time of 0 or less yields an empty string, so no label appears before a first update;
		// otherwise the prefix is followed by the time formatted through DateUtils.
		return time > 0 ? "最后更新：" + DateUtils.dateyyyy_MM_dd_HH_mm(time) : "";
	}
}

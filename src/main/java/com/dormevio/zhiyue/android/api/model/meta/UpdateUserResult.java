/*
 * Extends ResultMessage, so result and message come from the parent, while score and region add
 * the details of the user update.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;

/**
 * 修改用户资料的结果：得到的积分及新的地区
 */
public class UpdateUserResult extends ResultMessage {

	int score;
	PortalRegion region;

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}
}

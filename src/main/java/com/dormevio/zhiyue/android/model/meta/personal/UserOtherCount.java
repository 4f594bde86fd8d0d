/*
 * Holds two more new-item counts, mps and contribs. They can be set through the two-argument
 * constructor or the setters, and both default to 0.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.io.Serializable;

public class UserOtherCount implements Serializable {

	int mps; // 私信新消息
	int contribs; // 投稿新消息

	public UserOtherCount() {
	}

	public UserOtherCount(int mps, int contribs) {
		this.mps = mps;
		this.contribs = contribs;
	}

	public int getMps() {
		return mps;
	}

	public void setMps(int mps) {
		this.mps = mps;
	}

	public int getContribs() {
		return contribs;
	}

	public void setContribs(int contribs) {
		this.contribs = contribs;
	}
}

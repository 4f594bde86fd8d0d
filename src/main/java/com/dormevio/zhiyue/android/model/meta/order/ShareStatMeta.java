/*
 * Holds invite statistics: an int count and an amount. The amount is a String, so it keeps
 * whatever text form it was given.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

public class ShareStatMeta implements Serializable {

	int inviteCount;
	String inviteAmount;

	public int getInviteCount() {
		return inviteCount;
	}

	public void setInviteCount(int inviteCount) {
		this.inviteCount = inviteCount;
	}

	public String getInviteAmount() {
		return inviteAmount;
	}

	public void setInviteAmount(String inviteAmount) {
		this.inviteAmount = inviteAmount;
	}
}

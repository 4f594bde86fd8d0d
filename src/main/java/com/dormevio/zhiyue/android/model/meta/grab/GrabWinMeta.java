/*
 * Holds one grab outcome: an int result, an int amount and a GrabShareMeta for sharing. Both ints
 * read 0 when unset.
 */
package com.dormevio.zhiyue.android.model.meta.grab;

import java.io.Serializable;

/**
 * 抢到的结果，金额以分计
 */
public class GrabWinMeta implements Serializable {

	int result;
	int amount;
	GrabShareMeta shareInfo;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public GrabShareMeta getShareInfo() {
		return shareInfo;
	}

	public void setShareInfo(GrabShareMeta shareInfo) {
		this.shareInfo = shareInfo;
	}
}

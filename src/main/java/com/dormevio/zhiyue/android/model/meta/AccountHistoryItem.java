/*
 * Plain serializable record of one account history entry, with every value kept as a string and
 * set through plain setters.
 */
package com.dormevio.zhiyue.android.model.meta;

import java.io.Serializable;

public class AccountHistoryItem implements Serializable {

	String seqId;
	String title;
	String memo;
	/**
	 * The amount is kept as text, so any arithmetic on it needs parsing by the caller.
	 */
	String amount;
	String type;
	String time; // 毫秒

	public String getSeqId() {
		return seqId;
	}

	public void setSeqId(String seqId) {
		this.seqId = seqId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

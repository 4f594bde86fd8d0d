/*
 * Holds one withdrawal record: amount, time and status text, all kept as strings.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 提现记录
 */
public class OrderWithdrawMeta implements Serializable {

	String amount;
	/**
	 * The millisecond time is text, so it must be parsed before any numeric use.
	 */
	String time; // 毫秒
	String statusMessage;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
}

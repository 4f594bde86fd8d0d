/*
 * One rule entry pairing an int floor with an amount kept as a string, so the amount is not parsed
 * here.
 */
package com.dormevio.zhiyue.android.model.meta.article;

import java.io.Serializable;

public class ArticleGrabRuleItem implements Serializable {

	int floor;
	String amount;

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}
}

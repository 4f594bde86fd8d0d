/*
 * Pairs an amount with a type, both as strings; the no-argument constructor leaves both null.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 下单时一件商品的数量及类型
 */
public class PlaceProductData implements Serializable {

	String amount;
	String type;

	public PlaceProductData() {
	}

	public PlaceProductData(String amount, String type) {
		this.amount = amount;
		this.type = type;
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
}

/*
 * Holds a discount reply: an int result, a message text and the discount as an unparsed String. An
 * unset result reads 0, the same as a real 0.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

public class DiscountMeta implements Serializable {

	int result;
	String message;
	String discount;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}
}

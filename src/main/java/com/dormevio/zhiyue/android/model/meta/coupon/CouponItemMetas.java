/*
 * Holds a page of coupons with a string paging cursor; getLongNext reads the cursor as a number
 * and gives -1 when it is null or not a valid long, so "20" gives 20 and "" gives -1.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponItemMetas implements Serializable {

	List<CouponItemMeta> items;
	String next;

	public CouponItemMetas() {
	}

	public CouponItemMetas(List<CouponItemMeta> items) {
		this.items = items;
	}

	public long getLongNext() {
		try {
			return next == null ? -1 : Long.parseLong(next);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public List<CouponItemMeta> getItems() {
		return items;
	}

	public void setItems(List<CouponItemMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

/*
 * Holds one page of coupons for a clip together with their shops and a string paging cursor, and
 * reads that cursor two ways: hasMore as yes or no and getLongNext as a number.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目中的优惠券及其商家
 */
public class CouponClipMetas implements Serializable {

	List<CouponItemMeta> items;
	List<OrderItemMeta> shops;
	String next;

	public CouponClipMetas() {
	}

	/**
	 * Counts coupons only, treating a missing list as empty; shops are not counted.
	 */
	public int size() {
		return items == null ? 0 : items.size();
	}

	public long getLongNext() {
		try {
			// A null cursor or one that does not parse as a long, such as "" or "abc", gives -1;
			// "40" gives 40.
			return next == null ? -1 : Long.parseLong(next);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public CouponClipMetas(List<CouponItemMeta> items) {
		this.items = items;
	}

	/**
	 * next 为 -1 时没有更多
	 */
	public boolean hasMore() {
		// A blank cursor means no more, as does the literal "-1" that getLongNext also returns for
		// the end.
		return StringUtils.isNotBlank(next) && !"-1".equals(next);
	}

	public List<CouponItemMeta> getItems() {
		return items;
	}

	public void setItems(List<CouponItemMeta> items) {
		this.items = items;
	}

	public List<OrderItemMeta> getShops() {
		return shops;
	}

	public void setShops(List<OrderItemMeta> shops) {
		this.shops = shops;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

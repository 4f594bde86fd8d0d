/*
 * Holds one page of orders, a raw next marker and per-status new-order badges; size and
 * getLongNext give null-tolerant views of the list and the marker.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class OrderOrderMetas implements Serializable {

	List<OrderOrderMeta> items;
	String next;
	Map<String, String> badge; // 各状态的新订单数
	/**
	 * badgeCount is stored on its own and is not derived from the badge map here.
	 */
	int badgeCount;

	public OrderOrderMetas() {
	}

	public OrderOrderMetas(List<OrderOrderMeta> items) {
		this.items = items;
	}

	/**
	 * Returns 0 rather than throwing when items is null.
	 */
	public int size() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Delegates to OrderProductMetas.parseNext, so a null or non-numeric next gives -1.
	 */
	public long getLongNext() {
		return OrderProductMetas.parseNext(next);
	}

	public List<OrderOrderMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderOrderMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public Map<String, String> getBadge() {
		return badge;
	}

	public void setBadge(Map<String, String> badge) {
		this.badge = badge;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}
}

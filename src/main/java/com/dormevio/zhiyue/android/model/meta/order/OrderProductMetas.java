/*
 * Holds one page of products with the raw next marker, and hosts parseNext, which the order,
 * withdrawal and column page holders also call for their next markers.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;

public class OrderProductMetas implements Serializable {

	List<OrderProductMeta> items;
	String next;

	/**
	 * Null-tolerant size: a missing items list counts as 0.
	 */
	public int size() {
		return items == null ? 0 : items.size();
	}

	public long getLongNext() {
		return parseNext(next);
	}

	/**
	 * 服务器的下一页位置，-1 为没有更多
	 */
	static long parseNext(String next) {
		try {
			// Null or unparseable text maps to -1; for example "20" gives 20, "abc" gives -1, and
			// a sent "-1" also gives -1.
			return next == null ? -1 : Long.parseLong(next);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderProductMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

/*
 * Holds one page of order member entries with a raw next-page marker and a total count; it has no
 * size or parsed-next helper, so callers must handle a null items list and parse next themselves.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;

public class OrderMemberMetas implements Serializable {

	List<OrderMemberMeta> items;
	String next;
	int total;

	/**
	 * Both constructors leave next null and total at 0.
	 */
	public OrderMemberMetas() {
	}

	public OrderMemberMetas(List<OrderMemberMeta> items) {
		this.items = items;
	}

	public List<OrderMemberMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderMemberMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

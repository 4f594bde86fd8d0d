/*
 * Holds one page of withdrawal records with a raw next marker; size treats a null list as empty,
 * and getLongNext applies the shared parseNext rule, where -1 means no more.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;

public class OrderWithdrawMetas implements Serializable {

	List<OrderWithdrawMeta> items;
	String next;

	public int size() {
		return items == null ? 0 : items.size();
	}

	public long getLongNext() {
		return OrderProductMetas.parseNext(next);
	}

	public List<OrderWithdrawMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderWithdrawMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

/*
 * Holds a page of shops with a next cursor, plus helpers for the size, indexed access, the ids and
 * a numeric cursor.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderItemMetas implements Serializable {

	List<OrderItemMeta> items;
	String next;

	public OrderItemMetas() {
	}

	public OrderItemMetas(List<OrderItemMeta> items) {
		this.items = items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Requires items to be set and index to be within 0 to size() - 1.
	 */
	public OrderItemMeta get(int index) {
		return items.get(index);
	}

	public List<String> getIds() {
		// Builds a new list in item order. A null items list gives an empty result, and a null
		// itemId becomes a null entry.
		List<String> ids = new ArrayList<String>(size());
		if (items != null) {
			for (OrderItemMeta item : items) {
				ids.add(item.getItemId());
			}
		}
		return ids;
	}

	public long getLongNext() {
		// Delegates to OrderProductMetas.parseNext, so this page and that class read the cursor
		// the same way.
		return OrderProductMetas.parseNext(next);
	}

	public List<OrderItemMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderItemMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

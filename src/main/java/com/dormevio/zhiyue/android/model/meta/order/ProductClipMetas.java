/*
 * Holds one page of products for a column along with headlines, a raw next marker and a
 * next-status string. size, getLongNext and hasMore read the page so callers need no null checks
 * of their own.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;

import java.io.Serializable;
import java.util.List;

/**
 * 栏目中的商品
 */
public class ProductClipMetas implements Serializable {

	List<OrderProductMeta> items;
	List<HeadLine> headlineBuilded;
	String next;
	/**
	 * Kept as raw text and plays no part in hasMore.
	 */
	String nextStatus;

	public ProductClipMetas() {
	}

	public ProductClipMetas(List<OrderProductMeta> items) {
		this.items = items;
	}

	public int size() {
		return items == null ? 0 : items.size();
	}

	public long getLongNext() {
		return OrderProductMetas.parseNext(next);
	}

	/**
	 * True when the parsed marker is 0 or more: "0" or "15" mean more, while null, "abc" or "-1"
	 * mean none.
	 */
	public boolean hasMore() {
		return getLongNext() >= 0;
	}

	public List<OrderProductMeta> getItems() {
		return items;
	}

	public void setItems(List<OrderProductMeta> items) {
		this.items = items;
	}

	public List<HeadLine> getHeadlineBuilded() {
		return headlineBuilded;
	}

	public void setHeadlineBuilded(List<HeadLine> headlineBuilded) {
		this.headlineBuilded = headlineBuilded;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	public String getNextStatus() {
		return nextStatus;
	}

	public void setNextStatus(String nextStatus) {
		this.nextStatus = nextStatus;
	}
}

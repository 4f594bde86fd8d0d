/*
 * Holds one page of product reviews plus the cursor for the next page, with a count that works on
 * a null list and a numeric view of the cursor.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;
import java.util.List;

public class ProductReviewMetas implements Serializable {

	List<ProductReviewMeta> items;
	String next;

	public ProductReviewMetas() {
	}

	public ProductReviewMetas(List<ProductReviewMeta> items) {
		this.items = items;
	}

	public int size() {
		// A null list counts as 0 items instead of throwing.
		return items == null ? 0 : items.size();
	}

	public long getLongNext() {
		// Converting the string cursor is left to OrderProductMetas.parseNext, so the conversion
		// rule lives in one place.
		return OrderProductMetas.parseNext(next);
	}

	public List<ProductReviewMeta> getItems() {
		return items;
	}

	public void setItems(List<ProductReviewMeta> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}

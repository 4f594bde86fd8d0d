/*
 * Keeps one user's order items as a single list built page by page from the API. loadNew fetches
 * the first page with offset "0" and replaces both stored fields. loadMore appends the next page
 * when the user id matches, and otherwise falls back to loadNew. Network calls run outside the
 * lock, which guards only userId and items.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * The shops of one user (his shop list), page after page.
 */
public class UserOrderManager {

	final ZhiyueApi api;
	String userId;
	OrderItemMetas items;

	public UserOrderManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized OrderItemMetas getItems() {
		return items;
	}

	public OrderItemMetas loadNew(String userId, String size) throws HttpException, DataParserException {
		OrderItemMetas page = api.getUserOrderItems(userId, "0", size);
		synchronized (this) {
			this.userId = userId;
			items = page;
			return items;
		}
	}

	public int loadMore(String userId, String size) throws HttpException, DataParserException {
		OrderItemMetas base;
		synchronized (this) {
			// A null or different user id means the stored list cannot be extended, so the first
			// page is loaded instead.
			base = userId != null && userId.equals(this.userId) ? items : null;
		}
		if (base == null) {
			OrderItemMetas first = loadNew(userId, size);
			return first == null ? 0 : first.size();
		}
		OrderItemMetas page = api.getUserOrderItems(userId, base.getNext(), size);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			// Appends into the stored object itself, so lists already handed out by getItems or
			// loadNew grow too.
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			return page.getItems().size();
		}
	}
}

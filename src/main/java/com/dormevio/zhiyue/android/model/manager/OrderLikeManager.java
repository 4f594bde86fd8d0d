/*
 * Keeps one liked-shops list in the field data, which is shared by reads, paging and like or
 * unlike. loadNew replaces it with page "0", and loadMore appends the server's following page onto
 * a given or held list and adopts that list. A like or unlike with code 0 writes the shop's new
 * state into the shared OrderStatusManager and clears the list, so the next load starts over.
 * Network calls run outside the lock, and data is written only under it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import org.apache.http.HttpException;

/**
 * The shops the user liked, page after page, and liking one. A like or unlike also updates the
 * shop's status, and drops the list held so it is read again.
 */
public class OrderLikeManager {

	final ZhiyueApi api;
	final OrderStatusManager orderStatusManager;
	OrderItemMetas data;

	public OrderLikeManager(ZhiyueApi api, OrderStatusManager orderStatusManager) {
		this.api = api;
		this.orderStatusManager = orderStatusManager;
	}

	public synchronized OrderItemMetas getData() {
		return data;
	}

	public synchronized void clear() {
		data = null;
	}

	/**
	 * When the server returns null, the previous list is kept and returned, so the caller may get
	 * an older list or null.
	 */
	public OrderItemMetas loadNew(String size) throws HttpException, DataParserException {
		OrderItemMetas page = api.orderLiked("0", size);
		synchronized (this) {
			if (page != null) {
				data = page;
			}
			return data;
		}
	}

	/**
	 * Returns how many shops were added, not the list. With no list given or held, it loads a
	 * first page and returns that page's size. For example, if a held list's next is "20" and the
	 * reply brings 10 shops, those 10 are appended, next moves on, and 10 is returned.
	 */
	public int loadMore(OrderItemMetas old, String size) throws HttpException, DataParserException {
		OrderItemMetas base = old != null ? old : getData();
		if (base == null) {
			OrderItemMetas first = loadNew(size);
			return first == null ? 0 : first.size();
		}
		OrderItemMetas page = api.orderLiked(base.getNext(), size);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			// The list passed in is changed in place and becomes the held one, even if it was not
			// held before.
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			data = base;
			return page.getItems().size();
		}
	}

	public ActionMessage orderLike(String itemId) throws HttpException, DataParserException {
		ActionMessage message = api.orderLike(itemId);
		// Only code 0 counts as success; any other code, or a null reply, leaves the status and
		// the list as they were.
		if (message != null && message.getCode() == 0) {
			orderStatusManager.set(itemId, true);
			clear();
		}
		return message;
	}

	public ActionMessage orderUnlike(String itemId) throws HttpException, DataParserException {
		ActionMessage message = api.orderUnlike(itemId);
		if (message != null && message.getCode() == 0) {
			orderStatusManager.set(itemId, false);
			clear();
		}
		return message;
	}
}

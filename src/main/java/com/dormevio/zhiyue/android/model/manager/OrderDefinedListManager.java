/*
 * Caches the user's shop list as one paged OrderItemMetas and keeps it in step with edits made
 * through the api. loadNew replaces the list from offset "0". loadMore appends the following page
 * to the list the caller passes, or the held one, and then holds that list. An edit that returns a
 * shop replaces entries with the same item id, creation inserts at the front, and removal drops
 * the shop once the server reports code 0. Defaults and payment switches go straight to the api.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.Iterator;

import org.apache.http.HttpException;

/**
 * The shops (order items) the signed-in user defined, page after page, and the changes he makes
 * to them; a shop he changes is replaced in the list held.
 */
public class OrderDefinedListManager {

	final ZhiyueApi api;
	/**
	 * Null until loadNew brings a page or clear is called; accessed under this object's lock.
	 */
	OrderItemMetas items;

	public OrderDefinedListManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized OrderItemMetas getItems() {
		return items;
	}

	public synchronized void clear() {
		items = null;
	}

	public OrderItemMetas loadNew(String size) throws HttpException, DataParserException {
		OrderItemMetas page = api.getOrderItems("0", size);
		synchronized (this) {
			if (page != null) {
				// A null page keeps the list held, so the method then returns the old list or
				// null.
				items = page;
			}
			return items;
		}
	}

	/**
	 * Appends the page after the list shown (old) and returns how many shops it brought.
	 */
	public int loadMore(OrderItemMetas old, String size) throws HttpException, DataParserException {
		// The caller's list wins over the held one; its next marker drives paging, and afterwards
		// it becomes the held list.
		OrderItemMetas base = old != null ? old : getItems();
		if (base == null) {
			OrderItemMetas first = loadNew(size);
			return first == null ? 0 : first.size();
		}
		// There is no end-of-list check here, so the server's answer decides whether a further
		// page exists.
		OrderItemMetas page = api.getOrderItems(base.getNext(), size);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			items = base;
			return page.getItems().size();
		}
	}

	public synchronized OrderItemMeta findOrderItem(String itemId) {
		if (items == null || items.getItems() == null) {
			return null;
		}
		for (OrderItemMeta item : items.getItems()) {
			// Item ids are compared with StringUtils.equals, and the first match is returned.
			if (StringUtils.equals(item.getItemId(), itemId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Every entry with the changed shop's id is replaced; a null result from the api leaves the
	 * list untouched.
	 */
	private synchronized void replace(OrderItemMeta changed) {
		if (changed == null || items == null || items.getItems() == null) {
			return;
		}
		for (int i = 0; i < items.getItems().size(); i++) {
			if (StringUtils.equals(items.getItems().get(i).getItemId(), changed.getItemId())) {
				items.getItems().set(i, changed);
			}
		}
	}

	public OrderDefaultsMeta getOrderDefaults() throws HttpException, DataParserException {
		return api.getOrderDefaults();
	}

	public OrderItemMeta orderOpenMember(String itemId, String intro) throws HttpException, DataParserException {
		OrderItemMeta item = api.orderOpenMember(itemId, intro);
		replace(item);
		return item;
	}

	public ActionMessage orderSetOnlinePay(String itemId, boolean enable) throws HttpException, DataParserException {
		return api.orderSetOnlinePay(itemId, enable);
	}

	public ActionMessage orderSetCashPay(String itemId, boolean enable) throws HttpException, DataParserException {
		return api.orderSetCashPay(itemId, enable);
	}

	/**
	 * Removes the shop on the server and, when it agreed, from the list held.
	 */
	public OrderRemoveMeta removeItem(String itemId, String withdraw) throws HttpException, DataParserException {
		OrderRemoveMeta removed = api.removeOrderItem(itemId, withdraw);
		// Only code 0 removes the shop locally; a null result or any other code leaves the held
		// list as it was.
		if (removed != null && removed.getCode() == 0) {
			synchronized (this) {
				if (items != null && items.getItems() != null) {
					Iterator<OrderItemMeta> it = items.getItems().iterator();
					while (it.hasNext()) {
						if (StringUtils.equals(it.next().getItemId(), itemId)) {
							it.remove();
						}
					}
				}
			}
		}
		return removed;
	}

	public OrderItemMeta submitNewSimpleItem(String name, String tel, String qq, String email, String address,
			String memo, String fields, String title, String desc, String imageId, String clipId, String tagId,
			String openTime, String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		OrderItemMeta item = api.orderSimpleCreate(name, tel, qq, email, address, memo, fields, title, desc, imageId,
				clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
		// Only a shop with a non-blank id is inserted, at index 0 so it shows first; with no list
		// held nothing is added here.
		if (item != null && StringUtils.isNotBlank(item.getItemId())) {
			synchronized (this) {
				if (items != null && items.getItems() != null) {
					items.getItems().add(0, item);
				}
			}
		}
		return item;
	}

	public OrderItemMeta submitUpdateSimpleItem(String name, String tel, String qq, String email, String address,
			String memo, String fields, String title, String desc, String itemId, String imageId, String clipId,
			String tagId, String openTime, String closeTime, String msg, String pics, String lat, String lng)
			throws HttpException, DataParserException {
		OrderItemMeta item = api.orderSimpleUpdate(name, tel, qq, email, address, memo, fields, title, desc, itemId,
				imageId, clipId, tagId, openTime, closeTime, msg, pics, lat, lng);
		// The updated shop replaces every held entry with its id, so the list shows the server's
		// version.
		replace(item);
		return item;
	}
}

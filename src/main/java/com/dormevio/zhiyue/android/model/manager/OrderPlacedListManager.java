/*
 * Keeps one paged list of orders per type and status in a map keyed "type_status"; for example,
 * type "0" with status "2" is held under "0_2". loadNew stores page "0", and loadMore appends the
 * following page onto the caller's list and stores it under the key. findOrder searches the held
 * lists, confirmOrder puts the server's copy into every list holding that order id, and placeOrder
 * drops all lists. The other actions and the reviews pass through to the server and keep nothing.
 * Network calls run outside the lock, while the map is read and changed only under it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The orders placed by the user (type "0") or received by his shops (type "1"), page after page
 * per type and status, and everything done to an order: placing, confirming, sending, finishing,
 * refunds, cancelling and reviews. An order the server changed replaces the one held.
 */
public class OrderPlacedListManager {

	final ZhiyueApi api;
	final Map<String, OrderOrderMetas> orders = new HashMap<String, OrderOrderMetas>();

	public OrderPlacedListManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * findOrder relies on the "type_" prefix of this key to pick the lists of one type.
	 */
	static String key(String type, String status) {
		return type + "_" + status;
	}

	/**
	 * A null reply leaves the held list as it was, and the caller gets null.
	 */
	public OrderOrderMetas loadNew(String type, String status, String size) throws HttpException, DataParserException {
		OrderOrderMetas page = api.getOrderOrders(type, status, "0", size);
		synchronized (this) {
			if (page != null) {
				orders.put(key(type, status), page);
			}
		}
		return page;
	}

	/**
	 * Appends the page after old and returns the whole list.
	 */
	public OrderOrderMetas loadMore(String type, String status, OrderOrderMetas old, String size)
			throws HttpException, DataParserException {
		// With no list yet, the first page is loaded instead of a following one.
		if (old == null) {
			return loadNew(type, status, size);
		}
		OrderOrderMetas page = api.getOrderOrders(type, status, old.getNext(), size);
		// On a failed page, old is returned unchanged, so the caller keeps what it shows.
		if (page == null || page.getItems() == null) {
			return old;
		}
		synchronized (this) {
			// old is changed in place and then stored under the key, so the caller's object and
			// the held one are the same.
			old.getItems().addAll(page.getItems());
			old.setNext(page.getNext());
			orders.put(key(type, status), old);
		}
		return old;
	}

	/**
	 * An order of the type held in any status list; null when none holds it.
	 */
	public synchronized OrderOrderMeta findOrder(String type, String orderId) {
		for (Map.Entry<String, OrderOrderMetas> entry : orders.entrySet()) {
			// Lists of other types are skipped by key prefix. With type "1", the key "1_3" passes
			// and "0_3" does not.
			if (!entry.getKey().startsWith(type + "_") || entry.getValue().getItems() == null) {
				continue;
			}
			// The first match wins. If an order sits in several status lists, the one met first in
			// the map's iteration order is returned, and that order is not fixed.
			for (OrderOrderMeta order : entry.getValue().getItems()) {
				if (StringUtils.equals(order.getOrderId(), orderId)) {
					return order;
				}
			}
		}
		return null;
	}

	/**
	 * Every list holding the id gets the new object, so all status lists show the same copy. A
	 * null reply, or one without an id, changes nothing.
	 */
	private synchronized void replace(OrderOrderMeta changed) {
		if (changed == null || changed.getOrderId() == null) {
			return;
		}
		for (OrderOrderMetas list : orders.values()) {
			List<OrderOrderMeta> items = list.getItems();
			if (items == null) {
				continue;
			}
			for (int i = 0; i < items.size(); i++) {
				if (StringUtils.equals(items.get(i).getOrderId(), changed.getOrderId())) {
					items.set(i, changed);
				}
			}
		}
	}

	public OrderOrderMeta placeOrder(String itemId, String rev, String data, String pids, String amounts,
			String types, String codes, String payMethod) throws HttpException, DataParserException {
		OrderOrderMeta order = api.orderPlace(itemId, rev, data, pids, amounts, types, codes, payMethod);
		// Only a reply that carries an order id counts as placed; otherwise every held list is
		// kept.
		synchronized (this) {
			// a new order: the buyer's lists are read again
			if (order != null && order.getOrderId() != null) {
				orders.clear();
			}
		}
		return order;
	}

	public OrderOrderMeta confirmOrder(String orderId) throws HttpException, DataParserException {
		OrderOrderMeta order = api.orderConfirm(orderId);
		replace(order);
		return order;
	}

	/**
	 * These actions only return the server's message and leave the held lists as they are, so the
	 * caller must reload or clear to see their effect.
	 */
	public ActionMessage finishOrder(String orderId) throws HttpException, DataParserException {
		return api.finishOrder(orderId);
	}

	public ActionMessage postOrder(String orderId) throws HttpException, DataParserException {
		return api.postOrder(orderId);
	}

	public ActionMessage refundApply(String orderId) throws HttpException, DataParserException {
		return api.refundApply(orderId);
	}

	public ActionMessage refundComplain(String orderId, String reason) throws HttpException, DataParserException {
		return api.refundComplain(orderId, reason);
	}

	public ActionMessage refundConfirm(String orderId) throws HttpException, DataParserException {
		return api.refundConfirm(orderId);
	}

	public ActionMessage refundDeny(String orderId) throws HttpException, DataParserException {
		return api.refundDeny(orderId);
	}

	public ActionMessage orderCancel(String orderId, String reason, String remark) throws HttpException,
			DataParserException {
		return api.orderCancel(orderId, reason, remark);
	}

	public List<String> getCancelReasons() throws HttpException, DataParserException {
		return api.getCancelReasons();
	}

	public OrderOrderMetas orderGroupOrders(String orderId, String status) throws HttpException, DataParserException {
		return api.orderGroupOrders(orderId, status);
	}

	public OrderOrderMeta previewOrder(String orderNum) throws HttpException, DataParserException {
		return api.previewOrder(orderNum);
	}

	public SpItem getSpShopInfo(String spId) throws HttpException, DataParserException {
		return api.getSpShopInfo(spId);
	}

	/**
	 * Reviews of a product (or of a shop when isProductId is false), from offset on.
	 */
	public ProductReviewMetas getReviews(String id, String offset, boolean isProductId) throws HttpException,
			DataParserException {
		return api.getReviews(id, offset, isProductId);
	}

	/**
	 * Appends the next page of reviews to old and returns the whole list.
	 */
	public ProductReviewMetas getMoreReviews(String id, ProductReviewMetas old, boolean isProductId)
			throws HttpException, DataParserException {
		if (old == null) {
			// With no list yet, the reviews start from an empty offset rather than from "0".
			return getReviews(id, "", isProductId);
		}
		ProductReviewMetas page = api.getReviews(id, old.getNext(), isProductId);
		// Nothing here is held by the manager, so no lock is taken; a failed page leaves old as it
		// was.
		if (page != null && page.getItems() != null) {
			old.getItems().addAll(page.getItems());
			old.setNext(page.getNext());
		}
		return old;
	}

	public ActionMessage addReview(String productId, String orderId, String review, String images, int rate)
			throws HttpException, DataParserException {
		return api.addReview(productId, orderId, review, images, rate);
	}

	public ActionMessage removeReview(String productId, String reviewId) throws HttpException, DataParserException {
		return api.removeReview(productId, reviewId);
	}

	/**
	 * Drops the lists of every type and status; the next loadNew stores fresh ones.
	 */
	public synchronized void clear() {
		orders.clear();
	}
}

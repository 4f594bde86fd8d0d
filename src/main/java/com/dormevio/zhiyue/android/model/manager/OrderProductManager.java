/*
 * Holds paged product lists in one map, and the key decides the kind: a shop's list under its item
 * id (loadNew and loadMore) and a user's group-buy list under the user id (loadOtherGrouopNew and
 * loadOtherGroupMore). Both pairs share loadFirst, which stores page "0", and loadNext, which
 * appends the server's following page to the held list. Creating or pinning a product drops the
 * shop's list so it is read again. A removal with code 0 deletes the products from every held list
 * in place. Batch pin and online, columns, info, share and notices pass straight to the server and
 * keep nothing.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.model.meta.order.ProductListClipsMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShareInfoMeta;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The products of a shop (keyed by shop item id) or of a user's group buys (keyed by user id),
 * page after page, and the shop owner's actions on products. Products removed on the server leave
 * the lists held.
 */
public class OrderProductManager {

	final ZhiyueApi api;
	final Map<String, OrderProductMetas> products = new HashMap<String, OrderProductMetas>();

	public OrderProductManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Returns null when nothing is held under the key, and otherwise the held object itself.
	 */
	public synchronized OrderProductMetas getItems(String key) {
		return products.get(key);
	}

	public synchronized void clear(String key) {
		products.remove(key);
	}

	/**
	 * The key is separate from the query arguments, so the same request can be stored under either
	 * the item id or the user id.
	 */
	private OrderProductMetas loadFirst(String key, String userId, String itemId, boolean deleted, String size,
			String order, String asc, String type, String status) throws HttpException, DataParserException {
		OrderProductMetas page = api.productList(userId, itemId, deleted, "0", size, order, asc, type, status);
		synchronized (this) {
			if (page != null) {
				products.put(key, page);
			}
		}
		return page;
	}

	/**
	 * Returns how many products the new page added, not the list. With nothing held, it loads the
	 * first page and returns that page's size. For example, if the held list's next is "20" and 20
	 * more products arrive, they are appended and 20 is returned.
	 */
	private int loadNext(String key, String userId, String itemId, boolean deleted, String size, String order,
			String asc, String type, String status) throws HttpException, DataParserException {
		// The list is always taken from the map, so after clear(key) the next call starts again at
		// page "0".
		OrderProductMetas base = getItems(key);
		if (base == null) {
			OrderProductMetas first = loadFirst(key, userId, itemId, deleted, size, order, asc, type, status);
			return first == null ? 0 : first.size();
		}
		OrderProductMetas page = api.productList(userId, itemId, deleted, base.getNext(), size, order, asc, type, status);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			// If the held list has no items, the new page replaces it whole, together with the
			// page's next.
			if (base.getItems() == null) {
				products.put(key, page);
			} else {
				base.getItems().addAll(page.getItems());
				base.setNext(page.getNext());
			}
			return page.getItems().size();
		}
	}

	/**
	 * The first page of a shop's products, kept under the shop's item id.
	 */
	public OrderProductMetas loadNew(String userId, String itemId, boolean deleted, String size, String order,
			String asc, String type, String status) throws HttpException, DataParserException {
		// itemId is passed twice: once as the map key and once as the query filter.
		return loadFirst(itemId, userId, itemId, deleted, size, order, asc, type, status);
	}

	public int loadMore(String userId, String itemId, boolean deleted, String size, String order, String asc,
			String type, String status) throws HttpException, DataParserException {
		return loadNext(itemId, userId, itemId, deleted, size, order, asc, type, status);
	}

	/**
	 * The first page of a user's products (group buys), kept under the user's id.
	 */
	public OrderProductMetas loadOtherGrouopNew(String userId, String itemId, boolean deleted, String size,
			String order, String asc, String type, String status) throws HttpException, DataParserException {
		// This time the user id is the map key, while the query arguments are the same as for a
		// shop.
		return loadFirst(userId, userId, itemId, deleted, size, order, asc, type, status);
	}

	public int loadOtherGroupMore(String userId, String itemId, boolean deleted, String size, String order,
			String asc, String type, String status) throws HttpException, DataParserException {
		return loadNext(userId, userId, itemId, deleted, size, order, asc, type, status);
	}

	public OrderProductMeta createProduct(String productId, String itemId, String imageId, String name, String desc,
			String price, String regularPrice, int stock, int type, String groupPrice, int groupMaxAmount,
			int groupMinAmount, int groupLimit, String groupStart, String groupClose, String groupNotice,
			int deliveryTime, String deliveryArea, int overrideShop) throws HttpException, DataParserException {
		OrderProductMeta product = api.createOrderProduct(productId, itemId, imageId, name, desc, price, regularPrice,
				stock, type, groupPrice, groupMaxAmount, groupMinAmount, groupLimit, groupStart, groupClose,
				groupNotice, deliveryTime, deliveryArea, overrideShop);
		// A null reply keeps the held list.
		if (product != null) {
			// the shop's list is read again with the new or changed product
			clear(itemId);
		}
		return product;
	}

	/**
	 * Removes the matching products from every held list, shop and user lists alike. Removing
	 * through the iterator avoids a ConcurrentModificationException during the loop.
	 */
	private synchronized void dropProducts(Collection<String> productIds) {
		for (OrderProductMetas list : products.values()) {
			if (list.getItems() == null) {
				continue;
			}
			Iterator<OrderProductMeta> it = list.getItems().iterator();
			while (it.hasNext()) {
				if (productIds.contains(it.next().getId())) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Only a reply with code 0 drops the product from the held lists.
	 */
	public ActionMessage productRemove(String productId, String itemId) throws HttpException, DataParserException {
		ActionMessage message = api.productRemove(productId);
		if (message != null && message.getCode() == 0) {
			dropProducts(Collections.singleton(productId));
		}
		return message;
	}

	/**
	 * productIdList maps the chosen products' ids; productIds is the same ids joined by ','.
	 */
	public ActionMessage productBatchRemove(Map<String, String> productIdList, String productIds)
			throws HttpException, DataParserException {
		// The server gets the joined string, while the held lists are filtered by the map's keys,
		// so both must name the same products.
		ActionMessage message = api.productBatchRemove(productIds);
		if (message != null && message.getCode() == 0) {
			dropProducts(productIdList.keySet());
		}
		return message;
	}

	public ActionMessage productPin(String itemId, String productId, boolean pin) throws HttpException,
			DataParserException {
		// The shop's list is dropped, not patched, so the next load reads it again.
		ActionMessage message = api.productPin(productId, pin);
		if (message != null && message.getCode() == 0) {
			clear(itemId);
		}
		return message;
	}

	public ActionMessage productBatchPin(Map<String, String> idList, String productIds, boolean pin)
			throws HttpException, DataParserException {
		// Batch pin and online changes leave the held lists as they were; clear the shop's key to
		// see them.
		return api.productBatchPin(productIds, pin);
	}

	public ActionMessage productBatchOnline(Map<String, String> idList, String productIds, boolean off)
			throws HttpException, DataParserException {
		return api.productBatchOnline(productIds, off);
	}

	public ProductListClipsMeta productListClips(String productId, boolean isGroup) throws HttpException,
			DataParserException {
		return api.productListClips(productId, isGroup);
	}

	public ActionMessage productApplyClip(String productIds, String clipId) throws HttpException, DataParserException {
		return api.productApplyClip(productIds, clipId);
	}

	public List<ClipMeta> loadProductClips() throws HttpException, DataParserException {
		return api.loadProductClips();
	}

	public OrderProductMeta productInfo(String productId) throws HttpException, DataParserException {
		return api.productInfo(productId);
	}

	public Map<String, String> getCommitmentInfo(String commitment) throws HttpException, DataParserException {
		return api.getCommitmentInfo(commitment);
	}

	public ShareInfoMeta getShareInfo(String productId) throws HttpException, DataParserException {
		return api.getShareInfo(productId);
	}

	public ActionMessage productRequestNotice(String productId, int action) throws HttpException, DataParserException {
		return api.productRequestNotice(productId, action);
	}

	public ActionMessage productReceiveNotice(String productId) throws HttpException, DataParserException {
		return api.productReceiveNotice(productId);
	}

	/**
	 * Drops shop lists and user lists alike.
	 */
	public synchronized void clearAll() {
		products.clear();
	}
}

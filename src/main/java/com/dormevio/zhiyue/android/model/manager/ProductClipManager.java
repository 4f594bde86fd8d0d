/*
 * Caches paged product lists per column and sort order, and group-buy lists per column and status,
 * in two maps keyed by key(). loadNew and loadGroupNew fetch the first page with cursor "0" only
 * when nothing is held, and store it. loadMore and loadGroupMore ask for the page after the held
 * list's next cursor and append its items into the held object; with nothing held they fall back
 * to the first load. Server calls run outside the monitor, which guards only map access and
 * appending, and clear drops an entry so the next load goes to the server.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The products of a product column, page after page per sort order, and the group buys of a
 * group column, per status.
 */
public class ProductClipManager {

	/**
	 * Group pages always use this size, while product pages take the caller's size.
	 */
	static final String GROUP_PAGE_SIZE = "20";

	final ZhiyueApi api;
	/**
	 * Each value is the first page's object, which grows as later pages are appended into it.
	 */
	final Map<String, ProductClipMetas> products = new HashMap<String, ProductClipMetas>();
	final Map<String, ProductClipMetas> groups = new HashMap<String, ProductClipMetas>();

	public ProductClipManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * Joins the two parts with an underscore, e.g. clipId "12" and order "hot" give "12_hot";
	 * products and groups use separate maps, so the same key can live in both.
	 */
	static String key(String clipId, String orderOrStatus) {
		return clipId + "_" + orderOrStatus;
	}

	public synchronized ProductClipMetas getItems(String clipId, String order) {
		return products.get(key(clipId, order));
	}

	public synchronized ProductClipMetas getGroupItems(String clipId, String status) {
		return groups.get(key(clipId, status));
	}

	/**
	 * Forgets the column's products of that sort order, or group buys of that status.
	 */
	public synchronized void clear(String clipId, String orderOrStatus) {
		// Removes the key from both maps, because the caller passes one string that may be a sort
		// order or a status.
		products.remove(key(clipId, orderOrStatus));
		groups.remove(key(clipId, orderOrStatus));
	}

	/**
	 * The first page; a list held already is returned as it is. A null size is the server's page
	 * size.
	 */
	public ProductClipMetas loadNew(String clipId, String order, String lbs, String size, String productType,
			String nextStatus) throws HttpException, DataParserException {
		ProductClipMetas held = getItems(clipId, order);
		if (held != null) {
			return held;
		}
		// Cursor "0" asks the server for the first page.
		ProductClipMetas page = api.getProductClip(clipId, order, lbs, "0", size, productType, nextStatus);
		synchronized (this) {
			if (page != null) {
				products.put(key(clipId, order), page);
			}
		}
		return page;
	}

	public int loadMore(String clipId, String order, String lbs, String size, String productType, String nextStatus)
			throws HttpException, DataParserException {
		ProductClipMetas base = getItems(clipId, order);
		if (base == null) {
			ProductClipMetas first = loadNew(clipId, order, lbs, size, productType, nextStatus);
			// With nothing held, the first page stands in and its size is the count returned.
			return first == null ? 0 : first.size();
		}
		// The held list's next cursor is the one the last appended page brought.
		ProductClipMetas page = api.getProductClip(clipId, order, lbs, base.getNext(), size, productType, nextStatus);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			// Items go into the held object, so a caller already holding it from getItems sees the
			// growth; e.g. 20 held plus a page of 20 leaves 40 held and returns 20.
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			base.setNextStatus(page.getNextStatus());
			return page.getItems().size();
		}
	}

	public ProductClipMetas loadGroupNew(String clipId, String status) throws HttpException, DataParserException {
		ProductClipMetas held = getGroupItems(clipId, status);
		if (held != null) {
			return held;
		}
		ProductClipMetas page = api.getGroupClip(clipId, status, GROUP_PAGE_SIZE, "0");
		synchronized (this) {
			if (page != null) {
				groups.put(key(clipId, status), page);
			}
		}
		return page;
	}

	public int loadGroupMore(String clipId, String status) throws HttpException, DataParserException {
		ProductClipMetas base = getGroupItems(clipId, status);
		if (base == null) {
			ProductClipMetas first = loadGroupNew(clipId, status);
			return first == null ? 0 : first.size();
		}
		ProductClipMetas page = api.getGroupClip(clipId, status, GROUP_PAGE_SIZE, base.getNext());
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			return page.getItems().size();
		}
	}
}

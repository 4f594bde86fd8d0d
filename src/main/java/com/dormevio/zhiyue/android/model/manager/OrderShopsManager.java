/*
 * Keeps one paged shop list per column and tag under the key "clipId_tagId"; for example, column
 * "5" with tag "2" is held as "5_2". loadNew reuses a held list and reads page "0" only when none
 * is held. loadMore appends the following page onto the given or held list and stores that list
 * under the key. Network calls run outside the lock.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The shops of each shop column and tag, page after page.
 */
public class OrderShopsManager {

	final ZhiyueApi api;
	final Map<String, OrderItemMetas> items = new HashMap<String, OrderItemMetas>();

	public OrderShopsManager(ZhiyueApi api) {
		this.api = api;
	}

	static String key(String clipId, String tagId) {
		return clipId + "_" + tagId;
	}

	public synchronized OrderItemMetas getItems(String clipId, String tagId) {
		return items.get(key(clipId, tagId));
	}

	public synchronized void clear(String clipId, String tagId) {
		items.remove(key(clipId, tagId));
	}

	/**
	 * The first page; a list held already is returned as it is (clear first to reload).
	 */
	public OrderItemMetas loadNew(String clipId, String tagId, String size) throws HttpException, DataParserException {
		OrderItemMetas held = getItems(clipId, tagId);
		if (held != null) {
			return held;
		}
		OrderItemMetas page = api.getShopItems(clipId, tagId, "0", size);
		synchronized (this) {
			if (page != null) {
				items.put(key(clipId, tagId), page);
			}
		}
		return page;
	}

	public int loadMore(String clipId, String tagId, OrderItemMetas old, String size) throws HttpException,
			DataParserException {
		// A list passed in takes the place of the held one, and after appending it is stored under
		// the key.
		OrderItemMetas base = old != null ? old : getItems(clipId, tagId);
		if (base == null) {
			OrderItemMetas first = loadNew(clipId, tagId, size);
			return first == null ? 0 : first.size();
		}
		OrderItemMetas page = api.getShopItems(clipId, tagId, base.getNext(), size);
		// A failed page returns 0 and leaves the list unchanged.
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			items.put(key(clipId, tagId), base);
			return page.getItems().size();
		}
	}
}

package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Shops (order items) by id, as last read from the server; a shop not held is read on demand.
 */
public class OrderItemManager {

	final ZhiyueApi api;
	final Map<String, OrderItemMeta> items = new HashMap<String, OrderItemMeta>();

	public OrderItemManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The lock is let go during the server call, so two callers may both fetch the same shop; the
	 * later answer replaces the earlier. A null answer is not kept, so the next call asks again.
	 */
	public OrderItemMeta getOrderItem(String itemId) throws HttpException, DataParserException {
		synchronized (this) {
			OrderItemMeta item = items.get(itemId);
			if (item != null) {
				return item;
			}
		}
		OrderItemMeta item = api.getOrderItem(itemId);
		if (item != null) {
			synchronized (this) {
				items.put(itemId, item);
			}
		}
		return item;
	}

	public synchronized void clear() {
		items.clear();
	}
}

/*
 * Keeps one user's message-centre messages per message type, keyed by the type string in a map
 * guarded by this object's lock. loadNew fetches the first page and replaces that type's list.
 * loadMore continues from the held list's next marker and appends into the same Messages object,
 * so callers still holding it see the growth. setOrderStatus edits matching order messages in
 * place. Network calls run outside the lock; only map and list changes are synchronized.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.message.Message;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * One user's message-centre messages, page after page per message type ("-1" for all).
 */
public class MessageManager {

	static final String PAGE_SIZE = "20";

	final ZhiyueApi api;
	final String userId;
	final Map<String, Messages> messages = new HashMap<String, Messages>();

	public MessageManager(ZhiyueApi api, String userId) {
		this.api = api;
		this.userId = userId;
	}

	public synchronized Messages getMessages(String type) {
		return messages.get(type);
	}

	public Messages loadNew(String type, ContentProviderTemplateMethod.ExcuteType excuteType) throws HttpException,
			NetworkUnusableException, DataParserException, IOException {
		// The first page always starts at offset "0", and excuteType chooses how the api reads it;
		// loadMore passes REMOTE when nothing is held yet.
		Messages page = api.userMessages(excuteType, userId, type, "0", PAGE_SIZE);
		synchronized (this) {
			// A null page leaves the held list alone, so a failed refresh returns the last list
			// held, or null if there was none.
			if (page != null) {
				messages.put(type, page);
			}
			return messages.get(type);
		}
	}

	/**
	 * Appends the next page and returns how many messages it brought.
	 */
	public int loadMore(String type) throws HttpException, NetworkUnusableException, DataParserException,
			IOException {
		Messages base = getMessages(type);
		if (base == null) {
			Messages first = loadNew(type, ContentProviderTemplateMethod.ExcuteType.REMOTE);
			return first == null || first.getItems() == null ? 0 : first.getItems().size();
		}
		Messages page = api.userMessages(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, userId, type,
				base.getNext(), PAGE_SIZE);
		if (page == null || page.getItems() == null) {
			return 0;
		}
		// The page goes into base itself and the next marker moves on, so the following call
		// fetches after this page; for example, 20 held plus a page of 20 gives 40 and returns 20.
		synchronized (this) {
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
			return page.getItems().size();
		}
	}

	/**
	 * Marks the order in every message list held, as when the user confirmed it.
	 */
	public synchronized void setOrderStatus(String orderId, OrderMessageMeta.OrderStatus status) {
		// Every list is walked, so an order is updated under each type it was loaded into, such as
		// "-1" and its own type.
		for (Messages list : messages.values()) {
			if (list.getItems() == null) {
				continue;
			}
			for (Message message : list.getItems()) {
				OrderMessageMeta order = message.getOrder();
				if (order != null && StringUtils.equals(order.getId(), orderId)) {
					order.setStatus(status);
				}
			}
		}
	}
}

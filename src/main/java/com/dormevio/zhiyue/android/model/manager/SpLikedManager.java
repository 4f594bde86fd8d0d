/*
 * Holds the liked service providers as one SpItemList that grows page by page. loadNew reads the
 * first page from the server when forced or after invalidate set stale, and otherwise from the
 * store first. loadMore takes the next page from the server only, appends it and writes the whole
 * list back to the store; updateItem replaces providers by id and writes back as well. hasMore
 * uses SpItemsManager's cursor rule, where a blank or "-1" next means the end.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The service providers the user liked, page after page, kept in the store like a category's.
 */
public class SpLikedManager {

	final ZhiyueApi api;
	SpItemList items;
	/**
	 * Set by invalidate and cleared only by a remote loadNew that returned a page.
	 */
	boolean stale;

	public SpLikedManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized SpItemList getItems() {
		return items;
	}

	public synchronized boolean hasMore() {
		return SpItemsManager.hasMore(items);
	}

	public SpItemList loadNew(boolean force) throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		boolean remote;
		synchronized (this) {
			// The flag is read under the lock, but the server call below runs outside it.
			remote = force || stale;
		}
		SpItemList page = api.getSpLikedList(remote ? ContentProviderTemplateMethod.ExcuteType.REMOTE
				: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, "0");
		synchronized (this) {
			if (page != null) {
				items = page;
				// A null page leaves stale set, so the next loadNew tries the server again.
				if (remote) {
					stale = false;
				}
			}
			// With a null page the list held before is returned, which is null after invalidate.
			return items;
		}
	}

	public int loadMore() throws DataParserException, HttpException, NetworkUnusableException, IOException,
			JsonFormaterException {
		SpItemList base = getItems();
		if (base == null) {
			SpItemList first = loadNew(false);
			return first == null || first.getItems() == null ? 0 : first.getItems().size();
		}
		// At the end of the list no call is made and 0 is returned.
		if (!SpItemsManager.hasMore(base)) {
			return 0;
		}
		SpItemList page = api.getSpLikedList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, base.getNext());
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
		}
		// The list is written back outside the lock, after the new page is in it.
		api.updateSpLikedList(base);
		return page.getItems().size();
	}

	public void updateItem(SpItem item) throws JsonFormaterException, IOException {
		SpItemList list;
		synchronized (this) {
			list = items;
			if (list == null || list.getItems() == null) {
				return;
			}
			for (int i = 0; i < list.getItems().size(); i++) {
				if (StringUtils.equals(list.getItems().get(i).getId(), item.getId())) {
					// Every entry with a matching id is replaced, not just the first.
					list.getItems().set(i, item);
				}
			}
		}
		api.updateSpLikedList(list);
	}

	/**
	 * The liked list changed on the server, so it is read from the server next time.
	 */
	public synchronized void invalidate() {
		// Dropping the list makes loadMore start over with loadNew, which then goes to the server.
		items = null;
		stale = true;
	}
}

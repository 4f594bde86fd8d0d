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
import java.util.List;

import org.apache.http.HttpException;

/**
 * The service providers of one category, page after page. The pages seen are written back to the
 * store, so the category opens with all of them next time; a category marked expired is read from
 * the server again.
 */
public class SpItemsManager {

	final ZhiyueApi api;
	final String catId;
	SpItemList items;

	public SpItemsManager(ZhiyueApi api, String catId) {
		this.api = api;
		this.catId = catId;
	}

	public synchronized SpItemList getItems() {
		return items;
	}

	static boolean hasMore(SpItemList list) {
		// A blank cursor or "-1" means the last page was reached.
		return list != null && StringUtils.isNotBlank(list.getNext()) && !"-1".equals(list.getNext());
	}

	public synchronized boolean hasMore() {
		return hasMore(items);
	}

	/**
	 * The first page: the stored one unless force or the category expired.
	 */
	public SpItemList loadNew(boolean force) throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		List<String> expired = api.readSpExpireList();
		// An expired category skips the store, whose copy holds counts from before a like changed
		// them.
		boolean remote = force || expired.contains(catId);
		SpItemList page = api.getSpItemList(remote ? ContentProviderTemplateMethod.ExcuteType.REMOTE
				: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, null, catId, "0");
		// The category leaves the expired list only after a server read, and the list is written
		// back only when it changed.
		if (remote && expired.remove(catId)) {
			api.storeSpExpireList(expired);
		}
		synchronized (this) {
			// A null page keeps the list held.
			if (page != null) {
				items = page;
			}
			return items;
		}
	}

	/**
	 * Appends the next page and returns how many providers it brought.
	 */
	public int loadMore() throws DataParserException, HttpException, NetworkUnusableException, IOException,
			JsonFormaterException {
		SpItemList base = getItems();
		if (base == null) {
			SpItemList first = loadNew(false);
			return first == null || first.getItems() == null ? 0 : first.getItems().size();
		}
		if (!hasMore(base)) {
			return 0;
		}
		// Pages after the first always come from the server.
		SpItemList page = api.getSpItemList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, null, catId,
				base.getNext());
		if (page == null || page.getItems() == null) {
			return 0;
		}
		synchronized (this) {
			base.getItems().addAll(page.getItems());
			base.setNext(page.getNext());
		}
		// The whole list, new page included, is stored outside the lock, so the category opens
		// with every page seen.
		api.updateSpItemList(catId, base);
		return page.getItems().size();
	}

	/**
	 * Replaces the provider in the list held and in the store, as after its call count changed.
	 */
	public void updateItem(SpItem item) throws JsonFormaterException, IOException {
		SpItemList list;
		synchronized (this) {
			list = items;
			if (list == null || list.getItems() == null) {
				return;
			}
			for (int i = 0; i < list.getItems().size(); i++) {
				// Every entry with that id is replaced, not just the first.
				if (StringUtils.equals(list.getItems().get(i).getId(), item.getId())) {
					list.getItems().set(i, item);
				}
			}
		}
		api.updateSpItemList(catId, list);
	}
}

/*
 * Caches one StreetMeta per street type. loadNew reads the first page at cursor "0", from the
 * server when remote and otherwise from the store first, and replaces the held entry when the
 * answer is not null. loadMore asks the server only for the page after the held next cursor and
 * appends its products; with nothing held it does a remote first load instead. trace and isSell
 * are passed through unchanged to every call.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The shop street of each street type, page after page.
 */
public class StreetManager {

	final ZhiyueApi api;
	final Map<String, StreetMeta> streets = new HashMap<String, StreetMeta>();

	public StreetManager(ZhiyueApi api) {
		this.api = api;
	}

	public synchronized StreetMeta getItems(String type) {
		return streets.get(type);
	}

	public synchronized void clear(String type) {
		streets.remove(type);
	}

	/**
	 * The first page: from the server when remote, else the stored one first. isSell selects the
	 * street of goods on sale.
	 */
	public StreetMeta loadNew(String type, String size, String lbs, boolean remote,
			ContentProviderTemplateMethod.ExcuteTrace trace, boolean isSell) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		// The cursor "0" asks for the first page.
		StreetMeta street = api.getAppStreet(type, "0", size, lbs, remote ? ContentProviderTemplateMethod.ExcuteType.REMOTE
				: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, trace, isSell);
		synchronized (this) {
			if (street != null) {
				// A null answer keeps whatever street was held.
				streets.put(type, street);
			}
		}
		return street;
	}

	public int loadMore(String type, String size, String lbs, ContentProviderTemplateMethod.ExcuteTrace trace,
			boolean isSell) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		StreetMeta base = getItems(type);
		if (base == null) {
			// Nothing is held, so the first page is read from the server, and its product count is
			// returned.
			StreetMeta first = loadNew(type, size, lbs, true, trace, isSell);
			return first == null || first.getProducts() == null ? 0 : first.getProducts().size();
		}
		// REMOTE_ONLY: later pages never come from the store.
		StreetMeta page = api.getAppStreet(type, base.getNext(), size, lbs,
				ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, trace, isSell);
		if (page == null || page.getProducts() == null) {
			return 0;
		}
		synchronized (this) {
			// The held page may have no product list; then the new page's list is taken over as it
			// is.
			if (base.getProducts() == null) {
				base.setProducts(page.getProducts());
			} else {
				base.getProducts().addAll(page.getProducts());
			}
			// The cursor moves to the one the new page brought, so the next call asks for the page
			// after it.
			base.setNext(page.getNext());
			return page.getProducts().size();
		}
	}
}

/*
 * Ties together the service-provider data: the category tree read through the api, one
 * SpItemsManager per category, one SpLikedManager, and liking. A successful like or unlike stores
 * the item's new status for its category, invalidates the liked list and adds the category to the
 * stored expire list. SpItemsManager.loadNew reads that list, goes to the server for an expired
 * category and then removes it. clear drops every per-category manager and invalidates the liked
 * list.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Service providers ("sp"): the category tree, each category's providers, the liked providers and
 * liking one.
 */
public class SpManagers {

	final ZhiyueApi api;
	final AppClipManager appClipManager;
	final SpItemsManagers spItemsManagers;
	final SpLikedManager spLikedManager;

	public SpManagers(ZhiyueApi api, AppClipManager appClipManager) {
		this.api = api;
		this.appClipManager = appClipManager;
		this.spItemsManagers = new SpItemsManagers(api);
		// A single instance is made here, so the one like() invalidates is the same one
		// getSpLikedManager hands out.
		this.spLikedManager = new SpLikedManager(api);
	}

	public SpItemsManagers getSpItemsManagers() {
		return spItemsManagers;
	}

	public SpLikedManager getSpLikedManager() {
		return spLikedManager;
	}

	public SpCatList getSpCats(ContentProviderTemplateMethod.ExcuteType type) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		return api.getSpCats(type);
	}

	/**
	 * Whether the user likes the provider: "1" for yes, under its id. Kept per category.
	 */
	public Map<String, String> getStatus(String catId, String itemId) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		List<String> ids = new ArrayList<String>(1);
		ids.add(itemId);
		// REMOTE_FIRST is passed, so the server is asked before the store.
		return api.getSpStatus(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, ids);
	}

	/**
	 * Likes or unlikes the provider. On success its status is kept, the liked list is read again,
	 * and the category's list (whose counts changed) expires.
	 */
	public ActionMessage like(String catId, SpItem item, boolean like) throws HttpException, DataParserException,
			JsonFormaterException, IOException {
		ActionMessage message = like ? api.spLike(item.getId()) : api.spUnlike(item.getId());
		// Code 0 is success; on any other code, or a null message, nothing local changes and the
		// message is returned as it came.
		if (message != null && message.getCode() == 0) {
			Map<String, String> status = new HashMap<String, String>();
			// The status is stored as "1" for liked and "0" for not liked, keyed by the item id.
			status.put(item.getId(), like ? "1" : "0");
			api.updateSpStatus(catId, status);
			spLikedManager.invalidate();
			List<String> expired = api.readSpExpireList();
			// A null catId skips the expiry, and an id already listed is not added again, so the
			// list holds each category once.
			if (catId != null && !expired.contains(catId)) {
				expired.add(catId);
				api.storeSpExpireList(expired);
			}
		}
		return message;
	}

	public void clear() {
		spItemsManagers.clear();
		spLikedManager.invalidate();
	}

	/**
	 * One SpItemsManager per category.
	 */
	public static class SpItemsManagers {
		final ZhiyueApi api;
		final Map<String, SpItemsManager> managers = new HashMap<String, SpItemsManager>();

		SpItemsManagers(ZhiyueApi api) {
			this.api = api;
		}

		/**
		 * Creates a manager on first use; later calls with the same catId get the same instance
		 * and its paging state until clear.
		 */
		public synchronized SpItemsManager grab(String catId) {
			SpItemsManager manager = managers.get(catId);
			if (manager == null) {
				manager = new SpItemsManager(api, catId);
				managers.put(catId, manager);
			}
			return manager;
		}

		public synchronized void clear() {
			// After this, grab makes fresh managers that hold no list.
			managers.clear();
		}
	}
}

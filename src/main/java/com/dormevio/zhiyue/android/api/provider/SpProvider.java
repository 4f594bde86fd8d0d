/*
 * Each read method hands ContentProviderTemplateMethod hooks that fetch raw text through
 * ZhiyueService, parse it with the service's meta parser and keep the same text in the "sp"
 * ContentStorage under one key per list. The update methods serialize a model object with
 * JsonWriter and write it under the key the matching read method uses, so a later store read
 * parses the written object instead of the server reply. The expire list lives in the same store
 * but is written and read directly, and every failure there is logged and absorbed.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Service providers ("sp"): the category tree, the providers of a category, the user's liked
 * providers and their like status. Lists are cached by category; the managers write back the
 * lists they grew, so the cache holds every page already seen. The expire list names categories
 * whose cached list must be read again from the server.
 */
public class SpProvider {

	static final String TAG = "SpProvider";
	static final String SP_CATS = "sp_cats";
	static final String SP_LIKED = "sp_liked";
	/**
	 * Key of the expire list of category ids; it shares the "sp" store with the cached lists.
	 */
	static final String SP_EXPIRE = "sp_expire";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public SpProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "sp", false);
	}

	static String itemListKey(String id) {
		// Per-category key; for example, id "12" gives "sp_items-12". getSpItemList and
		// updateSpItemList both use it, which is what lets a written-back list take the place of
		// the cached reply.
		return "sp_items-" + id;
	}

	static String statusKey(String id) {
		// Like itemListKey but for like status: id "12" gives "sp_status-12".
		return "sp_status-" + id;
	}

	public SpCatList getSpCatList(ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<SpCatList>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getSpCats();
			}

			@Override
			protected SpCatList parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toSpCats(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(SP_CATS, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(SP_CATS);
			}

			@Override
			protected String getFileType() {
				return SP_CATS;
			}
		}.execute(type);
	}

	public void updateSpItemList(String id, SpItemList list) throws JsonFormaterException, IOException {
		// Overwrites the cached list for the category; a JsonWriter failure throws before anything
		// is stored.
		storage.store(itemListKey(id), JsonWriter.writeValue(list));
	}

	public SpItemList getSpItemList(ExcuteType type, ExcuteTrace trace, final String id,
			final String offset) throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		// A non-null offset other than "0" forces REMOTE_ONLY, so later pages never use the
		// caller's type.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<SpItemList>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getSpList(id, offset, null);
			}

			@Override
			protected SpItemList parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toSpItemList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Every page of a category is stored under the same key, because the offset is not
				// part of it. getFileType below adds the offset, for example "sp_items-12-0".
				storage.store(itemListKey(id), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(itemListKey(id));
			}

			@Override
			protected String getFileType() {
				return itemListKey(id) + "-" + offset;
			}
		}.execute(type, trace);
	}

	public SpItemList getSpLikedList(ExcuteType type, final String offset) throws DataParserException,
			HttpException, NetworkUnusableException, IOException {
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<SpItemList>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getSpLikeList(offset, null);
			}

			@Override
			protected SpItemList parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toSpItemList(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// All liked pages share the single SP_LIKED key, the one updateSpLikedList
				// overwrites.
				storage.store(SP_LIKED, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(SP_LIKED);
			}

			@Override
			protected String getFileType() {
				return SP_LIKED + "-" + offset;
			}
		}.execute(type);
	}

	public void updateSpLikedList(SpItemList list) throws JsonFormaterException, IOException {
		storage.store(SP_LIKED, JsonWriter.writeValue(list));
	}

	/**
	 * The like status of the given providers, cached under the category id.
	 */
	public Map<String, String> getSpStatus(ExcuteType type, final String id, final List<String> ids)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		return new ContentProviderTemplateMethod<Map<String, String>>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// The requested ids go only to the server. The store key uses just the category
				// id, so a store read returns the map cached for that category whatever ids are
				// passed.
				return zhiyueService.getSpLikeStatus(ids);
			}

			@Override
			protected Map<String, String> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toMap(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(statusKey(id), content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(statusKey(id));
			}

			@Override
			protected String getFileType() {
				return statusKey(id);
			}
		}.execute(type);
	}

	public void updateSpStatus(String id, Map<String, String> stringMap)
			throws JsonFormaterException, IOException {
		// Replaces the cached status map of the category, the entry getSpStatus reads under
		// statusKey(id).
		storage.store(statusKey(id), JsonWriter.writeValue(stringMap));
	}

	/**
	 * A failed write is only logged; the categories are then read from the cache once more.
	 */
	public void storeSpExpireList(List<String> catIds) {
		try {
			// Catching Exception covers both a JsonWriter serialization error and a storage
			// IOException; either one only reaches the log.
			storage.store(SP_EXPIRE, JsonWriter.writeValue(catIds));
		} catch (Exception e) {
			Log.d(TAG, "store expire list failed: " + e.getMessage());
		}
	}

	/**
	 * Returns an empty list when none is stored or it cannot be read.
	 */
	public List<String> readSpExpireList() {
		try {
			String json = storage.read(SP_EXPIRE);
			// Errors from toStringArray are caught below too, so a stored but unparsable entry
			// also falls through to the empty list.
			if (json != null)
				return zhiyueService.getMetaParser().toStringArray(json);
		} catch (Exception e) {
			Log.d(TAG, "read expire list failed: " + e.getMessage());
		}
		return new ArrayList<String>(0);
	}
}

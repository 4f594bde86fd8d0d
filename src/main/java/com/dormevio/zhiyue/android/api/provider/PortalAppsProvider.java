/*
 * Builds each portal list by giving ContentProviderTemplateMethod five hooks: fetch the reply text
 * through ZhiyueService, parse it with the service's meta parser, store or read that text in a
 * ContentStorage, and name the file type. The portal lists share the "portalapps" store. Bookmarks
 * use a separate "bookmarks" store that no network hook ever writes. Search goes straight to the
 * service and touches neither store.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.BookmarkApps;
import com.dormevio.zhiyue.android.model.meta.app.PortalAll;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The app square: the portal's apps, the full portal list, app search, and the user's bookmarked
 * apps. Bookmarks exist only on the device, so they are always read from the store.
 */
public class PortalAppsProvider {

	static final String PORTAL_ALL = "portal_all";
	static final String BOOKMARKS = "bookmarks";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;
	private final ContentStorage bookmarkStorage;

	public PortalAppsProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "portalapps", false);
		this.bookmarkStorage = new ContentStorage(systemManagers, "bookmarks", true);
	}

	public PortalApps getPortalApps(ExcuteType type, final String offset, final String size)
			throws NetworkUnusableException, IOException, HttpException, DataParserException {
		// Any offset other than null or the exact string "0" marks a later page and forces
		// REMOTE_ONLY, overriding the caller's type. For example, offset "20" always goes to the
		// server, while "0" or null keeps the given type.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<PortalApps>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getPortalAppsContent(offset, size);
			}

			@Override
			protected PortalApps parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toPortalApps(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// The key holds neither offset nor size, so every page maps to the same stored
				// entry.
				storage.store("portal_apps", content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read("portal_apps");
			}

			@Override
			protected String getFileType() {
				// Unlike the store key, the file type carries the offset: offset "0" gives
				// "portal_apps-0", and a null offset gives "portal_apps-null" by string
				// concatenation.
				return "portal_apps-" + offset;
			}
		}.execute(type);
	}

	public PortalAll getPortalAll(ExcuteType type) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return new ContentProviderTemplateMethod<PortalAll>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getPortalAll();
			}

			@Override
			protected PortalAll parseContent(String content) throws DataParserException {
				// The parser's result is wrapped in a new PortalAll, so each call returns a fresh
				// wrapper.
				return new PortalAll(zhiyueService.getMetaParser().toPortalAll(content));
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(PORTAL_ALL, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(PORTAL_ALL);
			}

			@Override
			protected String getFileType() {
				return PORTAL_ALL;
			}
		}.execute(type);
	}

	public List<AppInfo> searchApp(String keyword, String offset) throws HttpException,
			DataParserException, UnsupportedEncodingException {
		String d = zhiyueService.appSearch(keyword, offset);
		// A null search reply gives an empty list with zero capacity instead of null, so callers
		// can iterate without a check. Search results are never cached.
		if (d == null)
			return new ArrayList<AppInfo>(0);
		return zhiyueService.getMetaParser().toAppInfoList(d);
	}

	/**
	 * Bookmarks are kept on the device only, so every type reads the store. Nothing stored yet
	 * gives an empty list.
	 */
	public BookmarkApps getBookmarkApps(ExcuteType type) throws IOException, NetworkUnusableException,
			DataParserException, HttpException {
		// The stored text is parsed on every call and no parsed copy is kept, so the next read
		// parses whatever storeBookmarks last wrote under the same key.
		String json = bookmarkStorage.read(BOOKMARKS);
		if (json == null)
			return new BookmarkApps();
		return zhiyueService.getMetaParser().toBookmarkApps(json);
	}

	public void storeBookmarks(String content) throws IOException {
		// The text is stored as given, without parsing, so malformed JSON only surfaces later as a
		// DataParserException from getBookmarkApps.
		bookmarkStorage.store(BOOKMARKS, content);
	}
}

/*
 * Fetches pages of portal items through ContentProviderTemplateMethod and keeps exactly one stored
 * copy under a single fixed key. Any offset other than null or "0" is forced to REMOTE_ONLY, so
 * the stored copy is always a first page. storeAppPortalItems writes that same key directly when
 * JSON arrives from elsewhere. The full and onlyImage flags go only to the server call, so a first
 * page stored under one set of flags is later returned for any flags.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The portal's item list ("频道"). Startup stores its first page; later pages always come from the
 * server.
 */
public class AppPortalItemsProvider {

	/**
	 * Storage key, and the prefix of the file type.
	 */
	static final String PORTAL_ITEMS = "portal_items";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public AppPortalItemsProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "portalitems", false);
	}

	public void storeAppPortalItems(String json) throws IOException {
		storage.store(PORTAL_ITEMS, json);
	}

	public ClipItemPage getAppPortalItems(ExcuteType type, final String offset, final boolean full,
			final boolean onlyImage) throws NetworkUnusableException, IOException, HttpException,
			DataParserException {
		// This override also replaces a LOCAL or LOCAL_FIRST request for later pages.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getAppPortalItems(offset, full, onlyImage);
			}

			@Override
			protected ClipItemPage parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storeAppPortalItems(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(PORTAL_ITEMS);
			}

			@Override
			protected String getFileType() {
				// The file type includes the offset, for example portal_items-20, while the
				// storage key never does.
				return PORTAL_ITEMS + "-" + offset;
			}
		}.execute(type);
	}
}

/*
 * Reads the share text through ContentProviderTemplateMethod, with one anonymous subclass wiring
 * the server call, the parser and one ContentStorage entry together. The ExcuteType passed in
 * decides whether the store, the server or both are consulted; a null type defaults to
 * LOCAL_FIRST. A reply is written back only when it parsed to non-null, so the entry keeps the
 * last good text.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.app.AppShareText;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The text used when sharing the app, cached in one entry.
 */
public class AppShareTextProvider {

	/**
	 * Single storage key, also used as the file type in logs and traces.
	 */
	static final String SHARE_TEXT = "app_share_text";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public AppShareTextProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "sharetext", false);
	}

	public AppShareText getAppShareText(ExcuteType type) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The result is null under LOCAL with nothing parsable stored, or when the server returns
		// no content.
		return new ContentProviderTemplateMethod<AppShareText>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.appShareText();
			}

			@Override
			protected AppShareText parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toAppShareText(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(SHARE_TEXT, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(SHARE_TEXT);
			}

			@Override
			protected String getFileType() {
				return SHARE_TEXT;
			}
		}.execute(type);
	}
}

/*
 * Fetches the current cover and the cover history, each through an anonymous
 * ContentProviderTemplateMethod. Its hooks call ZhiyueService, parse the reply with the service's
 * meta parser, and keep the raw JSON in a "cover" folder under the app cache dir. Neither getter
 * takes a mode from the caller; both always run execute with REMOTE_FIRST.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The cover (start picture) and its history. Both are asked of the server first; the last answer
 * serves when the server cannot be reached.
 */
public class CoverProvider {

	/**
	 * Each constant is both the name of a store entry and the file type that its getter reports.
	 */
	static final String COVER = "cover";
	static final String COVER_HISTORY = "cover_history";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public CoverProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		// Non-persistent, so the stored cover goes when the cache is cleared.
		this.storage = new ContentStorage(systemManagers, "cover", false);
	}

	public CoverBvo getCover() throws DataParserException, HttpException, NetworkUnusableException,
			IOException {
		// There is no offset or key to build: every call reads and writes the single COVER entry.
		return new ContentProviderTemplateMethod<CoverBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getCoverContent();
			}

			@Override
			protected CoverBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toCover(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(COVER, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(COVER);
			}

			@Override
			protected String getFileType() {
				return COVER;
			}
		}.execute(ExcuteType.REMOTE_FIRST);
	}

	public List<CoverBvo> getCoverHistory() throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The history is one JSON document parsed into a list. It has its own entry, so storing it
		// never replaces the current cover.
		return new ContentProviderTemplateMethod<List<CoverBvo>>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getCoverHistoryContent();
			}

			@Override
			protected List<CoverBvo> parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toCoverHistory(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(COVER_HISTORY, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(COVER_HISTORY);
			}

			@Override
			protected String getFileType() {
				return COVER_HISTORY;
			}
		}.execute(ExcuteType.REMOTE_FIRST);
	}
}

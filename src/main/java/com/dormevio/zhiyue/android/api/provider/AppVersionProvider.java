/*
 * Fetches the latest version info through ContentProviderTemplateMethod and stores the raw reply
 * under one fixed key, so LOCAL and fallback reads can parse it again later. The caller's
 * ExcuteType picks the order. With REMOTE_FIRST, for example, the server is asked first and the
 * stored reply is used when the network is down or the request fails. A parse failure is not
 * caught and reaches the caller.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.AppVersion;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The newest published version of the app, with the last answer kept for offline use.
 */
public class AppVersionProvider {

	/**
	 * One key serves as both the storage name and the traced file type.
	 */
	static final String APP_VERSION = "app_version";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public AppVersionProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "appversion", false);
	}

	/**
	 * Returns null under LOCAL when nothing parsable is stored, and when the server returns no
	 * content.
	 */
	public AppVersion appVerion(ExcuteType type) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		return new ContentProviderTemplateMethod<AppVersion>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.appVerion();
			}

			@Override
			protected AppVersion parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toVersionInfo(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(APP_VERSION, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(APP_VERSION);
			}

			@Override
			protected String getFileType() {
				return APP_VERSION;
			}
		}.execute(type);
	}
}

/*
 * Fetches a street page through ZhiyueService and parses it with the service's meta parser.
 * Through ContentProviderTemplateMethod's store hooks, the reply text is kept in the "street"
 * ContentStorage under one key per street type and sell flag.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.order.StreetMeta;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The shop street, by street type. The first page of each type is cached; later pages come from
 * the server.
 */
public class StreetProvider {

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public StreetProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "street", false);
	}

	public StreetMeta getAppStreet(final String type, final String offset, final String size,
			final String lbs, ExcuteType excuteType, ExcuteTrace trace, final boolean isSell)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Any offset besides null or "0" forces REMOTE_ONLY, overriding the caller's excuteType.
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}
		// The key is built from type and isSell only: type "2" with isSell true gives
		// "street-2-true". Size, lbs and offset therefore never split the cache, and all pages of
		// one type and flag share one entry.
		final String key = "street-" + type + "-" + isSell;
		return new ContentProviderTemplateMethod<StreetMeta>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getAppStreet(type, offset, size, lbs, isSell);
			}

			@Override
			protected StreetMeta parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toStreetMeta(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				storage.store(key, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(key);
			}

			@Override
			protected String getFileType() {
				// The file type adds the offset to the key, for example "street-2-true-0".
				return key + "-" + offset;
			}
		}.execute(excuteType, trace);
	}
}

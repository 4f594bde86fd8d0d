/*
 * Loads one page of a user's messages of a given type through an anonymous
 * ContentProviderTemplateMethod, keeping the raw JSON in a "messages" folder under the app cache
 * dir. Any offset other than null or "0" forces REMOTE_ONLY, and the store entry carries no
 * offset.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.message.Messages;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * A user's messages of one type. Only the first page is cached, per user and type.
 */
public class MessagesProvider {

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public MessagesProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "messages", false);
	}

	public Messages userMessages(ExcuteType excuteType, String uid, final String type,
			final String offset, final String size) throws HttpException, NetworkUnusableException,
			DataParserException, IOException {
		// Offset "10" turns the caller's mode into REMOTE_ONLY; null and "0" keep it.
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}
		// uid only names the entry and is not sent to the server: uid "7" and type "2" give
		// "messages-7-2".
		final String key = "messages-" + uid + "-" + type;
		return new ContentProviderTemplateMethod<Messages>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userMessages(type, offset, size);
			}

			@Override
			protected Messages parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toUserMessage(content);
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
				// Carries the type and offset but not the user, unlike the store key.
				return "messages-" + type + "-" + offset;
			}
		}.execute(excuteType);
	}
}

/*
 * Loads the comments-to-me and messages-to-me lists through anonymous
 * ContentProviderTemplateMethod instances. They fetch from ZhiyueService, parse with the service's
 * meta parser, and keep the raw JSON in a "personal" folder under the app cache dir. Both methods
 * follow the same steps: a next cursor other than null or "0" forces REMOTE_ONLY, and the entry
 * name holds only the user id, so every page of one list shares one entry.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessageListBvo;
import com.dormevio.zhiyue.android.model.meta.personal.Message2MeListBvo;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The message centre's lists: comments to me and messages to me. The first page of each is cached
 * per user; next is the server's paging cursor, null or "0" for the first page.
 */
public class PersonalMessagesProvider {

	private final ZhiyueService zhiyueService;
	private final SystemManagers systemManagers;
	private final ContentStorage storage;

	public PersonalMessagesProvider(ZhiyueService zhiyueService, SystemManagers systemManagers) {
		this.zhiyueService = zhiyueService;
		this.systemManagers = systemManagers;
		this.storage = new ContentStorage(systemManagers, "personal", false);
	}

	public CommentMessageListBvo getComments2Me(ExcuteType excuteType, final String next,
			final int size, String userId) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// next "abc" forces REMOTE_ONLY; null or "0" keep the caller's mode.
		if (next != null && !next.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}
		// The user id only names the entry; it is not sent to the server, which gets next and size
		// alone.
		final String key = "comments2me-" + userId;
		return new ContentProviderTemplateMethod<CommentMessageListBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// size goes to the server as text, so 20 becomes "20".
				return zhiyueService.getComment2Me(next, String.valueOf(size));
			}

			@Override
			protected CommentMessageListBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toCommentMessageListBvo(content);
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
				// Holds the cursor but not the user; the first page with next null gives
				// "comments2me-null".
				return "comments2me-" + next;
			}
		}.execute(excuteType);
	}

	public Message2MeListBvo getMessages2Me(ExcuteType excuteType, final String next,
			final int size, String userId) throws HttpException, DataParserException,
			NetworkUnusableException, IOException {
		// Same first-page rule as getComments2Me.
		if (next != null && !next.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}
		// A separate entry per user, for example "messages2me-7", kept apart from the comments
		// entry.
		final String key = "messages2me-" + userId;
		return new ContentProviderTemplateMethod<Message2MeListBvo>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getMessages2Me(next, String.valueOf(size));
			}

			@Override
			protected Message2MeListBvo parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toMessages2MeList(content);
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
				return "messages2me-" + next;
			}
		}.execute(excuteType);
	}
}

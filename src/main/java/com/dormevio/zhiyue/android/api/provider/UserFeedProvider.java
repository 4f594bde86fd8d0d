/*
 * Serves feed pages through ContentProviderTemplateMethod: it fetches through ZhiyueService,
 * parses with the service's meta parser, and keeps the reply text under one fixed key in the
 * "userfeed" ContentStorage.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoUserFeeds;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * The user's feed. Startup stores its first page; later pages always come from the server.
 */
public class UserFeedProvider {

	static final String USER_FEED = "user_feed";

	private final SystemManagers systemManagers;
	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public UserFeedProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "userfeed", false);
	}

	/**
	 * Stores the text as given, unparsed; getUserFeed parses it when it reads the store.
	 */
	public void storeUserFeed(String json) throws IOException {
		storage.store(USER_FEED, json);
	}

	public VoUserFeeds getUserFeed(final String offset, ExcuteType type, ExcuteTrace trace)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Any offset other than null or "0" forces REMOTE_ONLY, overriding the caller's type.
		if (offset != null && !offset.equals("0")) {
			type = ExcuteType.REMOTE_ONLY;
		}
		return new ContentProviderTemplateMethod<VoUserFeeds>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.getUserFeedsContent(offset, true);
			}

			@Override
			protected VoUserFeeds parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toUserFeeds(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// This goes through storeUserFeed, so a fetched page and text stored directly by
				// storeUserFeed land under the same USER_FEED key, the one read below.
				storeUserFeed(content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return storage.read(USER_FEED);
			}

			@Override
			protected String getFileType() {
				// The offset appears only in the file type, for example "user_feed-0"; the store
				// key stays USER_FEED for every page.
				return USER_FEED + "-" + offset;
			}
		}.execute(type, trace);
	}
}

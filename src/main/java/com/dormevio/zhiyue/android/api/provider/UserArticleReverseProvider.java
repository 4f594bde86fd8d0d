package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.IOException;
import java.util.HashSet;

/**
 * The ids of the articles a user has reversed (hidden) on this device, one set per user. The set
 * exists only here, never on the server.
 */
public class UserArticleReverseProvider {

	private final ZhiyueService zhiyueService;
	private final ContentStorage storage;

	public UserArticleReverseProvider(SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.zhiyueService = zhiyueService;
		this.storage = new ContentStorage(systemManagers, "articlereverse", true);
	}

	/**
	 * One set per user, e.g. user "42" gives "reverse-42".
	 */
	static String key(String userId) {
		return "reverse-" + userId;
	}

	/**
	 * Returns an empty set when nothing is stored for the user.
	 */
	public HashSet<String> getUserArticleReverse(String userId) throws DataParserException,
			IOException {
		String json = storage.read(key(userId));
		// Nothing stored means nothing is hidden yet.
		if (json == null)
			return new HashSet<String>();
		return zhiyueService.getMetaParser().toHashSetString(json);
	}

	public void storeUserArticleReverse(String userId, String json) throws IOException {
		// The JSON is the whole set and replaces the user's previous one.
		storage.store(key(userId), json);
	}
}

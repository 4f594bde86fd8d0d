/*
 * Loads a user's posts as VoArticles through ContentProviderTemplateMethod. It supplies hooks that
 * fetch from ZhiyueService, parse with its meta parser, and store or read raw text in a
 * UserPostsStorage rooted in a userposts folder of the app cache dir. The two overloads differ
 * only in whether a page size reaches the service. Any offset other than null or "0" forces
 * REMOTE_ONLY.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserPostsStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.VoArticles;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserPostsProvider {

	private ZhiyueService zhiyueService;
	private UserPostsStorage userPostsStorage;
	private SystemManagers systemManagers;

	public UserPostsProvider(final SystemManagers systemManagers, ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;

		userPostsStorage = new UserPostsStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				// The folder is created on demand whenever the root dir is asked for.
				File rootDir = new File(systemManagers.getAppCacheDir(), "userposts");
				if (!rootDir.exists())
					rootDir.mkdirs();
				return rootDir;
			}

			@Override
			public int getMaxItems() {
				return 5;
			}
		});
	}

	public VoArticles getUserPosts(final String uid, final String offset, ExcuteType excuteType, final String entry)
			throws DataParserException, HttpException, NetworkUnusableException, IOException {
		// Stored posts are keyed by uid only, so any page after the first, such as offset "10", is
		// run with REMOTE_ONLY; null or "0" keeps the caller's type.
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<VoArticles>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userPosts(uid, offset, null, entry);
			}

			@Override
			protected VoArticles parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toVoArticles(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				// Both overloads write to the same uid key, so a sized and an unsized first-page
				// fetch replace each other's stored text.
				userPostsStorage.storeUserPosts(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userPostsStorage.readUserPosts(uid);
			}

			@Override
			protected String getFileType() {
				return "posts-" + offset;
			}

		}.execute(excuteType);
	}

	/**
	 * Same flow as the overload above, except size is forwarded to the service instead of null.
	 */
	public VoArticles getUserPosts(final String uid, final String offset, final String size, ExcuteType excuteType,
			final String entry) throws DataParserException, HttpException, NetworkUnusableException, IOException {
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<VoArticles>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userPosts(uid, offset, size, entry);
			}

			@Override
			protected VoArticles parseContent(String content) throws DataParserException {
				return zhiyueService.getMetaParser().toVoArticles(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				userPostsStorage.storeUserPosts(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userPostsStorage.readUserPosts(uid);
			}

			@Override
			protected String getFileType() {
				// The label is "posts-" plus the raw offset, e.g. "posts-0" for the first page.
				return "posts-" + offset;
			}

		}.execute(excuteType);
	}
}

/*
 * Loads a user's liked items and commented-article lists as ClipItemPage objects by handing fetch,
 * parse, store and read hooks to ContentProviderTemplateMethod and running it with an ExcuteType.
 * Network text comes from ZhiyueService and is parsed by its meta parser. The liked lists share
 * one UserLikeStorage, keyed by uid and rooted in a userlikes folder of the app cache dir. Any
 * request past the first page is forced to REMOTE_ONLY before the template runs.
 */
package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.disk.UserLikeStorage;
import com.dormevio.zhiyue.android.api.io.disk.config.StorageConfig;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueService;
import com.dormevio.zhiyue.android.api.model.meta.ClipItemPage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.system.SystemManagers;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpException;

public class UserLikedProvider {

	private ZhiyueService zhiyueService;
	private UserLikeStorage userLikeStorage;
	private SystemManagers systemManagers;

	public UserLikedProvider(final SystemManagers systemManagers,
			ZhiyueService zhiyueService) {
		this.systemManagers = systemManagers;
		this.zhiyueService = zhiyueService;

		// The root folder is built on each getRootDir call and created on demand, so a deleted
		// cache folder is recreated on the next access.
		userLikeStorage = new UserLikeStorage(new StorageConfig() {
			@Override
			public File getRootDir() {
				File rootDir = new File(systemManagers.getAppCacheDir(),
						"userlikes");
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

	public ClipItemPage getMyLiked(final String uid, final String offset,
			ExcuteType excuteType) throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		// The store keys content by uid alone, not by offset, so only the first page (offset null
		// or "0") keeps the caller's type; offset "20", for example, becomes REMOTE_ONLY.
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// Only offset goes to the service; uid serves just as the storage key, so this
				// method and getUserLiked read and write the same stored entry for one uid.
				return zhiyueService.getMyLikedContent(offset);
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				userLikeStorage.storeUserLike(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userLikeStorage.readUserLike(uid);
			}

			@Override
			protected String getFileType() {
				// Offset is concatenated as is: "0" gives "liked-0" and null gives "liked-null".
				return "liked-" + offset;
			}

		}.execute(excuteType);
	}

	public ClipItemPage getUserLiked(final String uid, final String offset,
			ExcuteType excuteType, final String entry)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				// Size is sent as null, and entry is passed through unchanged to the service call.
				return zhiyueService.userLiked(uid, offset, null, entry);
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			@Override
			protected void storeContent(String content) throws IOException {
				userLikeStorage.storeUserLike(uid, content);
			}

			@Override
			protected String readContentFromStore() throws IOException {
				return userLikeStorage.readUserLike(uid);
			}

			@Override
			protected String getFileType() {
				return "liked-" + offset;
			}

		}.execute(excuteType);
	}

	// 用户评论过的文章列表
	public ClipItemPage getUserCommentArticles(final String uid,
			final String offset, ExcuteType excuteType, final String entry)
			throws DataParserException, HttpException,
			NetworkUnusableException, IOException {
		if (offset != null && !offset.equals("0")) {
			excuteType = ExcuteType.REMOTE_ONLY;
		}

		return new ContentProviderTemplateMethod<ClipItemPage>(systemManagers) {

			@Override
			protected String getContentFromInternet() throws HttpException {
				return zhiyueService.userCommentArticles(uid, offset, null,
						entry);
			}

			@Override
			protected ClipItemPage parseContent(String content)
					throws DataParserException {
				return zhiyueService.getMetaParser().toClipItems(content);
			}

			// Commented articles are never persisted, and the read hook returns an empty string
			// without touching storage, so no cached copy exists for this list.
			@Override
			protected void storeContent(String content) throws IOException {
			}

			@Override
			protected String readContentFromStore() throws IOException {

				return "";
			}

			@Override
			protected String getFileType() {
				return "liked-" + offset;
			}

		}.execute(excuteType);
	}
}
